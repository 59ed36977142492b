/*
 * Gives the API 21 variant of the accessibility node helper by extending the KitKat implementation
 * and overriding four operations, so any operation not overridden here keeps its inherited
 * behaviour.
 */
package unnamed;

/**
 * Each override forwards its arguments unchanged to the static AccessibilityNodeInfoCompatApi21 method with
 * the same parameter list.
 */
class AccessibilityNodeInfoApi21Impl extends AccessibilityNodeInfoKitKatImpl {
    AccessibilityNodeInfoApi21Impl() {
    }

    @Override
    public Object newAccessibilityAction(int id, CharSequence label) {
        return AccessibilityNodeInfoCompatApi21.createAccessibilityAction(id, label);
    }

    /**
     * The ints and the flag are passed on by position alone, so their order must match the
     * delegate's parameter list.
     */
    @Override
    public Object obtainCollectionInfo(int first, int second, boolean flag, int last) {
        return AccessibilityNodeInfoCompatApi21.obtainCollectionInfo(first, second, flag, last);
    }

    /**
     * Calls removeAction2 rather than a same-named method, and both arguments stay plain Objects
     * at this level.
     */
    @Override
    public void removeAction(Object target, Object item) {
        AccessibilityNodeInfoCompatApi21.removeAction2(target, item);
    }

    @Override
    public Object obtainCollectionItemInfo(int first, int second, int third, int fourth, boolean flag1, boolean flag2) {
        return AccessibilityNodeInfoCompatApi21.obtainCollectionItemInfo(first, second, third, fourth, flag1, flag2);
    }
}
