/*
 * Completes getter and setter pairs that are split across the hierarchy. setSelected and
 * setVisibleToUser join getters that AccessibilityNodeInfoIcsImpl already forwards, and
 * isScrollable joins its setScrollable.
 */
package unnamed;

/**
 * Adds the remaining node calls through AccessibilityNodeInfoCompatJellyBean; everything else is inherited from
 * AccessibilityNodeInfoIcsImpl.
 */
class AccessibilityNodeInfoJellybeanImpl extends AccessibilityNodeInfoIcsImpl {

    @Override
    public boolean isPassword(Object info) {
        // Read-only: AccessibilityNodeInfoImpl declares no setter for the password flag.
        return AccessibilityNodeInfoCompatJellyBean.isPassword(info);
    }

    @Override
    public void setSelected(Object info, boolean selected) {
        AccessibilityNodeInfoCompatJellyBean.setSelected(info, selected);
    }

    @Override
    public boolean isScrollable(Object info) {
        return AccessibilityNodeInfoCompatJellyBean.isScrollable(info);
    }

    @Override
    public void setVisibleToUser(Object info, boolean visible) {
        AccessibilityNodeInfoCompatJellyBean.setVisibleToUser(info, visible);
    }

    @Override
    public void setMovementGranularities(Object info, int granularities) {
        AccessibilityNodeInfoCompatJellyBean.setMovementGranularities(info, granularities);
    }



    /**
     * Returns the int from AccessibilityNodeInfoCompatJellyBean unchanged.
     */
    @Override
    public int getActions(Object info) {
        return AccessibilityNodeInfoCompatJellyBean.getActions(info);
    }
}
