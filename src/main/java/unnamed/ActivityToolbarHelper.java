package unnamed;

import android.app.Activity;

/**
 * The title bar of a screen under the name that its newer screens use: see ActivityTitleBar.
 */
public class ActivityToolbarHelper extends ActivityTitleBar {

    public ActivityToolbarHelper(Activity activity) {
        super(activity);
    }
}
