package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.text.Spannable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sankuai.xmpp.R;

/**
 * The title bar of a screen: a back button on the left, the title (and a subtitle), a progress
 * wheel, and a right button that shows a text or an icon.
 * <p>
 * Set up in two steps around setContentView: the step before it takes the window's own title away,
 * the step after it puts the bar above the screen's content. The screens name these steps in many
 * ways; each of those names runs the step that fits the moment it is called. Until the back button
 * gets a listener, it closes the screen.
 */
public class ActivityTitleBar {
    protected final Activity activity;
    private final View barView;
    private final TextView backView;
    private final TextView badgeView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final ProgressBar progressView;
    private final View rightView;
    private final TextView rightTextView;
    private final ImageView rightImageView;
    private final View cancelView;
    private boolean attached;

    public ActivityTitleBar(Activity activity) {
        this.activity = activity;
        barView = LayoutInflater.from(activity).inflate(R.layout.activity_title_bar, new LinearLayout(activity), false);
        backView = (TextView) barView.findViewById(R.id.title_bar_back);
        badgeView = (TextView) barView.findViewById(R.id.title_bar_badge);
        titleView = (TextView) barView.findViewById(R.id.title_bar_title);
        subtitleView = (TextView) barView.findViewById(R.id.title_bar_subtitle);
        progressView = (ProgressBar) barView.findViewById(R.id.title_bar_progress);
        rightView = barView.findViewById(R.id.right_title);
        rightTextView = (TextView) barView.findViewById(R.id.title_bar_right_text);
        rightImageView = (ImageView) barView.findViewById(R.id.title_bar_right_image);
        cancelView = barView.findViewById(R.id.title_cancel_forward);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * Before setContentView the window gets no title of its own, and the bar goes above the content
     * once the screen has set it; after setContentView the bar goes above the content at once.
     * Later calls change nothing.
     */
    public void setUp() {
        if (attached) {
            return;
        }
        if (activity.getWindow().peekDecorView() == null) {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (activity.getWindow().peekDecorView() != null) {
                        setUp();
                    }
                }
            });
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content.getChildCount() == 0) {
            return;
        }
        attached = true;
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(barView);
        // The content goes below the bar, and takes over the id android.R.id.content, so that
        // the fragments a screen puts there show below the bar too.
        FrameLayout below = new FrameLayout(activity);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            below.addView(child);
        }
        column.addView(below, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        content.setId(View.NO_ID);
        below.setId(android.R.id.content);
        content.addView(column, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (titleView.length() == 0 && activity.getTitle() != null) {
            titleView.setText(activity.getTitle());
        }
    }

    // ---- the set-up steps under the names the screens call them by

    public void requestCustomTitle() {
        setUp();
    }

    public void beforeSetContentView() {
        setUp();
    }

    public void beforeContentView() {
        setUp();
    }

    public void onPreContentView() {
        setUp();
    }

    public void requestTitleFeature() {
        setUp();
    }

    public void requestFeature() {
        setUp();
    }

    public void initWindow() {
        setUp();
    }

    public void prepareWindow() {
        setUp();
    }

    public void prepare() {
        setUp();
    }

    public void setupWindow() {
        setUp();
    }

    public void onPreSetContentView() {
        setUp();
    }

    public void initBeforeContent() {
        setUp();
    }

    public void beforeCreate() {
        setUp();
    }

    public void setCustomTitleView() {
        setUp();
    }

    public void afterSetContentView() {
        setUp();
    }

    public void afterContentView() {
        setUp();
    }

    public void onPostContentView() {
        setUp();
    }

    public void applyTitleLayout() {
        setUp();
    }

    public void init() {
        setUp();
    }

    public void initViews() {
        setUp();
    }

    public void initTitle() {
        setUp();
    }

    public void initToolbar() {
        setUp();
    }

    public void bindViews() {
        setUp();
    }

    public void setup() {
        setUp();
    }

    public void setupTitleBar() {
        setUp();
    }

    public void setupTitleView() {
        setUp();
    }

    public void setupToolbar() {
        setUp();
    }

    public void setupViews() {
        setUp();
    }

    public void initTitleBar() {
        setUp();
    }

    public void initAfterContent() {
        setUp();
    }

    public void onPostSetContentView() {
        setUp();
    }

    public void finishSetup() {
        setUp();
    }

    public void install() {
        setUp();
    }

    public void attach() {
        setUp();
    }

    public void bind() {
        setUp();
    }

    public void setCustomTitle() {
        setUp();
    }

    public void applyDefaultStyle() {
        setUp();
    }

    public void show() {
        setUp();
        setVisible(true);
    }

    // ---- the bar

    public void setVisible(boolean visible) {
        barView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public View findViewById(int id) {
        return barView.findViewById(id);
    }

    /**
     * A tap on the bar, as to scroll the page below it back to its top.
     */
    public void setOnToolbarClickListener(View.OnClickListener listener) {
        barView.setOnClickListener(listener);
    }

    /**
     * Takes away what a page of a shared bar set: the tap listener, the right button, the
     * subtitle and the progress wheel.
     */
    public void reset() {
        barView.setOnClickListener(null);
        barView.setClickable(false);
        setRightClickListener(null);
        hideRightButton();
        subtitleView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    public void refresh() {
        barView.requestLayout();
        barView.invalidate();
    }

    /**
     * Drops the listeners that hold on to the screen.
     */
    public void release() {
        barView.setOnClickListener(null);
        backView.setOnClickListener(null);
        setRightClickListener(null);
    }

    // ---- title

    public TextView getTitleView() {
        return titleView;
    }

    public void showTitleView() {
        titleView.setVisibility(View.VISIBLE);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitleText(CharSequence title) {
        setTitle(title);
    }

    public void setTitleText(int resId) {
        setTitle(resId);
    }

    public void setTitleRes(int resId) {
        setTitle(resId);
    }

    public void setSpannedTitle(Spannable title) {
        setTitle(title);
    }

    public void setTitleMultiline() {
        titleView.setSingleLine(false);
        titleView.setMaxLines(2);
    }

    /**
     * An icon before the title, telling which kind of page of a shared bar is showing.
     */
    public void setIcon(int resId) {
        titleView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * A mark after the title (as an arrow telling the title opens a choice).
     */
    public void setIndicator(int resId) {
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    public void setSubtitleRes(int resId) {
        subtitleView.setText(resId);
        subtitleView.setVisibility(View.VISIBLE);
    }

    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    // ---- left (back) button and its badge of unread messages

    public void showBackButton() {
        backView.setVisibility(View.VISIBLE);
    }

    public void showLeftButton() {
        showBackButton();
    }

    public void setupBackButton() {
        showBackButton();
    }

    public void enableBackButton() {
        showBackButton();
    }

    public void initLeftIcon() {
        showBackButton();
    }

    public void setLeftIcon(int resId) {
        backView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        showBackButton();
    }

    public void setLeftText(CharSequence text) {
        backView.setText(text);
        showBackButton();
    }

    public void setLeftText(int resId) {
        setLeftText(activity.getText(resId));
    }

    public void setLeftButtonText(int resId) {
        setLeftText(resId);
    }

    public void setLeftButton(int resId) {
        setLeftText(resId);
    }

    public void setBackListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        setBackListener(listener);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        setBackListener(listener);
    }

    public void setLeftListener(View.OnClickListener listener) {
        setBackListener(listener);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        setBackListener(listener);
    }

    public void setLeftButtonListener(View.OnClickListener listener) {
        setBackListener(listener);
    }

    public void setLeftButtonClickListener(View.OnClickListener listener) {
        setBackListener(listener);
    }

    public void showBadge() {
        badgeView.setVisibility(View.VISIBLE);
    }

    public void hideBadge() {
        badgeView.setVisibility(View.GONE);
    }

    public void setBadgeText(String text) {
        badgeView.setText(text);
    }

    // ---- right button: a text or an icon

    public View getRightButton() {
        return rightView;
    }

    public void setRightText(CharSequence text) {
        rightTextView.setText(text);
        rightImageView.setVisibility(View.GONE);
        rightTextView.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.VISIBLE);
    }

    public void setRightText(int resId) {
        setRightText(activity.getText(resId));
    }

    public void setRightTextRes(int resId) {
        setRightText(resId);
    }

    public void setRightButtonText(int resId) {
        setRightText(resId);
    }

    public void setRightButtonText(CharSequence text) {
        setRightText(text);
    }

    public void setRightButtonLabel(int resId) {
        setRightText(resId);
    }

    public void setButtonText(int resId) {
        setRightText(resId);
    }

    public void setActionText(int resId) {
        setRightText(resId);
    }

    public void setActionText(CharSequence text) {
        setRightText(text);
    }

    public void setRightImage(int resId) {
        rightImageView.setImageResource(resId);
        rightTextView.setVisibility(View.GONE);
        rightImageView.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.VISIBLE);
    }

    public void setRightIcon(int resId) {
        setRightImage(resId);
    }

    public void setRightButtonImage(int resId) {
        setRightImage(resId);
    }

    public void setRightButtonIcon(int resId) {
        setRightImage(resId);
    }

    /**
     * An icon beside the right button's text.
     */
    public void setActionIcon(int resId) {
        rightTextView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        setRightClickListener(listener);
    }

    public void setRightButtonListener(View.OnClickListener listener) {
        setRightClickListener(listener);
    }

    public void setRightButtonClickListener(View.OnClickListener listener) {
        setRightClickListener(listener);
    }

    public void setActionListener(View.OnClickListener listener) {
        setRightClickListener(listener);
    }

    public void setActionClickListener(View.OnClickListener listener) {
        setRightClickListener(listener);
    }

    public void setRightAction(View.OnClickListener listener) {
        setRightClickListener(listener);
    }

    public void setRightEnabled(boolean enabled) {
        rightView.setEnabled(enabled);
        rightTextView.setEnabled(enabled);
        rightImageView.setEnabled(enabled);
    }

    public void setSubmitEnabled(boolean enabled) {
        setRightEnabled(enabled);
    }

    public void showRightButton() {
        rightView.setVisibility(View.VISIBLE);
    }

    public void showRight() {
        showRightButton();
    }

    public void showRightArea() {
        showRightButton();
    }

    public void setupActions() {
        showRightButton();
    }

    public void showRightText() {
        rightImageView.setVisibility(View.GONE);
        rightTextView.setVisibility(View.VISIBLE);
        showRightButton();
    }

    public void hideRightButton() {
        rightView.setVisibility(View.GONE);
    }

    public void hideRight() {
        hideRightButton();
    }

    public void hideRightArea() {
        hideRightButton();
    }

    public void setRightButtonVisible(boolean visible) {
        if (visible) {
            showRightButton();
        } else {
            hideRightButton();
        }
    }

    public void setActionVisible(boolean visible) {
        setRightButtonVisible(visible);
    }

    // ---- selecting messages: a cancel button stands in for the right button

    public void switchToSelectMode() {
        backView.setVisibility(View.GONE);
        badgeView.setVisibility(View.GONE);
        cancelView.setVisibility(View.VISIBLE);
    }

    public void switchToNormalMode() {
        cancelView.setVisibility(View.GONE);
        backView.setVisibility(View.VISIBLE);
    }
}
