package com.sankuai.xmpp.views.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical container around one refreshable view, with a loading row above and below it. When
 * the refreshable view is scrolled to an end that the mode permits, pulling beyond it shows that
 * end's row; releasing after the threshold starts a refresh and calls the listener, which ends it
 * with onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The labels and icon of one loading row, or of both rows at once.
     */
    public interface LoadingLayout {
        void setPullLabel(CharSequence label);

        void setRefreshingLabel(CharSequence label);

        void setReleaseLabel(CharSequence label);

        void setLoadingDrawable(Drawable drawable);
    }

    private static final float FRICTION = 2.0f;

    private T refreshableView;
    private LoadingRow headerRow;
    private LoadingRow footerRow;
    private RefreshMode mode = RefreshMode.PULL_FROM_START;
    private RefreshMode currentMode = RefreshMode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean beingDragged;
    private float initialY;
    private float lastY;
    private final int touchSlop;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerRow = new LoadingRow(context);
        footerRow = new LoadingRow(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(headerRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        updateRows();
    }

    /**
     * Builds the wrapped view once, from the constructor.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the wrapped view shows its first item at its top edge.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * Whether the wrapped view shows its last item at its bottom edge.
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(RefreshMode mode) {
        this.mode = mode;
        updateRows();
    }

    public final RefreshMode getMode() {
        return mode;
    }

    public final RefreshMode getCurrentMode() {
        return currentMode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * The labels of the start row, the end row, or both.
     */
    public final LoadingLayout getLoadingLayout(boolean includeStart, boolean includeEnd) {
        final LoadingRow start = includeStart ? headerRow : null;
        final LoadingRow end = includeEnd ? footerRow : null;
        return new LoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (start != null) start.pullLabel = label;
                if (end != null) end.pullLabel = label;
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (start != null) start.refreshingLabel = label;
                if (end != null) end.refreshingLabel = label;
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (start != null) start.releaseLabel = label;
                if (end != null) end.releaseLabel = label;
            }

            @Override
            public void setLoadingDrawable(Drawable drawable) {
                if (start != null) start.setIcon(drawable);
                if (end != null) end.setIcon(drawable);
            }
        };
    }

    /**
     * Starts a refresh from the given end as if it had been pulled, and calls the listener.
     */
    public final void setRefreshing(RefreshMode from) {
        if (refreshing) {
            return;
        }
        currentMode = from;
        refreshing = true;
        LoadingRow row = rowOf(from);
        row.showRefreshing();
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        beingDragged = false;
        headerRow.reset();
        footerRow.reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == RefreshMode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (Math.abs(dy) > touchSlop) {
                    if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                        currentMode = RefreshMode.PULL_FROM_START;
                        beingDragged = true;
                    } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        currentMode = RefreshMode.PULL_FROM_END;
                        beingDragged = true;
                    }
                    lastY = event.getY();
                }
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!beingDragged) {
            return super.onTouchEvent(event);
        }
        LoadingRow row = rowOf(currentMode);
        int distance = Math.round(Math.abs(event.getY() - initialY) / FRICTION);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                row.showPull(distance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                if (event.getAction() == MotionEvent.ACTION_UP && distance >= row.threshold()) {
                    setRefreshing(currentMode);
                } else {
                    row.reset();
                }
                return true;
            default:
                return true;
        }
    }

    private LoadingRow rowOf(RefreshMode end) {
        return end == RefreshMode.PULL_FROM_END ? footerRow : headerRow;
    }

    private void updateRows() {
        headerRow.reset();
        footerRow.reset();
    }

    /**
     * A row holding an icon, a spinner and a label; hidden until pulled or refreshing.
     */
    private static final class LoadingRow extends LinearLayout {
        CharSequence pullLabel;
        CharSequence refreshingLabel;
        CharSequence releaseLabel;
        private final ImageView icon;
        private final ProgressBar progress;
        private final TextView label;

        LoadingRow(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setOrientation(HORIZONTAL);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            icon = new ImageView(context);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            label = new TextView(context);
            label.setPadding(pad, 0, 0, 0);
            addView(icon);
            addView(progress);
            addView(label);
            reset();
        }

        int threshold() {
            return (int) (48 * getResources().getDisplayMetrics().density);
        }

        void setIcon(Drawable drawable) {
            icon.setImageDrawable(drawable);
        }

        void showPull(int distance) {
            setVisibility(VISIBLE);
            progress.setVisibility(GONE);
            icon.setVisibility(icon.getDrawable() == null ? GONE : VISIBLE);
            setLabel(distance >= threshold() ? releaseLabel : pullLabel);
        }

        void showRefreshing() {
            setVisibility(VISIBLE);
            icon.setVisibility(GONE);
            progress.setVisibility(VISIBLE);
            setLabel(refreshingLabel);
        }

        void reset() {
            setVisibility(GONE);
        }

        private void setLabel(CharSequence text) {
            label.setText(text);
            label.setVisibility(text == null ? GONE : VISIBLE);
        }
    }
}
