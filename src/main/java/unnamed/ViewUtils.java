/*
 * Removes all children of a view group, skipping the call when it already has none.
 */
package unnamed;

import android.view.ViewGroup;

public class ViewUtils {

    public static void removeChildViews(ViewGroup parent) {
        if (parent.getChildCount() > 0) {
            parent.removeAllViews();
        }
    }

}
