/*
 * Routes accessibility-node collection calls to the static helpers in
 * AccessibilityNodeInfoCompatKitKat, overriding methods from
 * AccessibilityNodeInfoJellybeanMr2Impl; each method makes one call and returns the helper's
 * result unchanged.
 */
package unnamed;

class AccessibilityNodeInfoKitKatImpl
extends AccessibilityNodeInfoJellybeanMr2Impl {

    public void setCollectionInfo(Object node, Object info) {
        AccessibilityNodeInfoCompatKitKat.setCollectionInfo(node, info);
    }

    @Override
    public Object obtainCollectionInfo(int first, int second, boolean flag, int mode) {
        // The four arguments reach the helper in the same order, so the helper sets what each one
        // means.
        return AccessibilityNodeInfoCompatKitKat.obtainCollectionInfo(first, second, flag, mode);
    }

    // the last flag is not forwarded
    @Override
    public Object obtainCollectionItemInfo(int first, int second, int third, int fourth, boolean flag, boolean ignoredFlag) {
        return AccessibilityNodeInfoCompatKitKat.obtainCollectionItemInfo(first, second, third, fourth, flag);
    }

    public void setCollectionItemInfo(Object node, Object info) {
        AccessibilityNodeInfoCompatKitKat.setCollectionItemInfo(node, info);
    }
}
