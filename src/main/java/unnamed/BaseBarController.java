package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * Base of the title bars built from a layout of view stubs. Set up around setContentView:
 * requestCustomTitle before it takes the window's own title away; init (or applyCustomTitle) after
 * it inflates the bar's layout above the screen's content, after which the bar's views are found
 * with findViewById.
 */
public abstract class BaseBarController {

    protected final Activity activity;
    private int contentLayout;
    private View barView;

    public BaseBarController(Activity activity) {
        this.activity = activity;
    }

    /**
     * The layout of the bar, set by each kind of bar in its constructor.
     */
    protected void setContentLayout(int layoutRes) {
        this.contentLayout = layoutRes;
    }

    public void requestCustomTitle() {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void applyCustomTitle() {
        init();
    }

    /**
     * Puts the bar above the content that setContentView set. A second call changes nothing.
     */
    public void init() {
        if (barView != null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        barView = LayoutInflater.from(activity).inflate(contentLayout, content, false);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(barView);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            column.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        content.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View findViewById(int id) {
        return barView == null ? null : barView.findViewById(id);
    }
}
