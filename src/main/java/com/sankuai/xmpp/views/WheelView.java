package com.sankuai.xmpp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: the texts are drawn as WheelItems stacked one itemHeight apart, the one in the
 * middle band is the selection. Dragging moves them; on release the nearest item snaps to the
 * middle and the listener hears onItemTextSet. While dragging, onItemTextChanged follows the item
 * passing the middle.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    int textColor = Color.GRAY;
    int selectedTextColor = Color.BLACK;
    float textSize;
    float selectedTextSize;
    int itemHeight;
    int itemWidth;
    int viewHeight;

    private final List<WheelItem> items = new ArrayList<WheelItem>();
    private final Paint linePaint = new Paint();
    private int selected = 0;
    private int lastCentered = -1;
    private float downY;
    private ItemTextListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        selectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2);
    }

    public void setOnSelectListener(ItemTextListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the texts with the one at index selected; an index outside the list selects the
     * first.
     */
    public void setItems(List<String> texts, int index) {
        items.clear();
        if (texts != null) {
            for (int i = 0; i < texts.size(); i++) {
                WheelItem item = new WheelItem(this);
                item.index = i;
                item.text = texts.get(i) == null ? "" : texts.get(i);
                items.add(item);
            }
        }
        selected = (index >= 0 && index < items.size()) ? index : 0;
        layoutItems();
        invalidate();
    }

    /**
     * Replaces the texts of a wheel already shown, as setItems does.
     */
    public void updateItems(List<String> texts, int index) {
        setItems(texts, index);
    }

    /**
     * Selects the item at index of the texts already shown.
     */
    public void setDefault(int index) {
        if (index >= 0 && index < items.size()) {
            selected = index;
            layoutItems();
            invalidate();
        }
    }

    public int getSelected() {
        return selected;
    }

    public String getSelectedText() {
        return selected < items.size() ? items.get(selected).text : "";
    }

    private void layoutItems() {
        int top = viewHeight / 2 - itemHeight / 2 - selected * itemHeight;
        for (int i = 0; i < items.size(); i++) {
            WheelItem item = items.get(i);
            item.x = 0;
            item.offset = 0;
            item.position = top + i * itemHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        itemWidth = w;
        viewHeight = h;
        layoutItems();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (WheelItem item : items) {
            item.draw(canvas, itemWidth);
        }
        float top = viewHeight / 2.0F - itemHeight / 2.0F;
        canvas.drawLine(0, top, itemWidth, top, linePaint);
        canvas.drawLine(0, top + itemHeight, itemWidth, top + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastCentered = selected;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                int offset = clampOffset((int) (event.getY() - downY));
                for (WheelItem item : items) {
                    item.setOffset(offset);
                }
                int centered = indexAt(offset);
                if (centered != lastCentered) {
                    lastCentered = centered;
                    if (listener != null) {
                        listener.onItemTextChanged(centered, items.get(centered).text);
                    }
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int offset = clampOffset((int) (event.getY() - downY));
                selected = indexAt(offset);
                layoutItems();
                invalidate();
                if (listener != null) {
                    listener.onItemTextSet(selected, items.get(selected).text);
                }
                return true;
            }
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Keeps a drag from carrying the first or last item past the middle.
     */
    private int clampOffset(int offset) {
        int max = selected * itemHeight;
        int min = -(items.size() - 1 - selected) * itemHeight;
        return Math.max(min, Math.min(max, offset));
    }

    private int indexAt(int offset) {
        int index = selected - Math.round(offset / (float) itemHeight);
        return Math.max(0, Math.min(items.size() - 1, index));
    }
}
