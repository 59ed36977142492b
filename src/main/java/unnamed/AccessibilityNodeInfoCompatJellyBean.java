package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Static calls on a platform AccessibilityNodeInfo handed over as Object, for AccessibilityNodeInfoJellybeanImpl.
 */
final class AccessibilityNodeInfoCompatJellyBean {

    private AccessibilityNodeInfoCompatJellyBean() {
    }

    public static boolean isPassword(Object info) {
        return ((AccessibilityNodeInfo) info).isPassword();
    }

    public static void setSelected(Object info, boolean selected) {
        ((AccessibilityNodeInfo) info).setSelected(selected);
    }

    public static boolean isScrollable(Object info) {
        return ((AccessibilityNodeInfo) info).isScrollable();
    }

    public static void setVisibleToUser(Object info, boolean visible) {
        ((AccessibilityNodeInfo) info).setVisibleToUser(visible);
    }

    public static void setMovementGranularities(Object info, int granularities) {
        ((AccessibilityNodeInfo) info).setMovementGranularities(granularities);
    }

    public static int getActions(Object info) {
        return ((AccessibilityNodeInfo) info).getActions();
    }
}
