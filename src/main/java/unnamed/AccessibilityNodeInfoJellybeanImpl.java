package unnamed;

/**
 * Adds the remaining node calls through NodeInfoUtilsApi24; everything else is inherited from
 * AccessibilityNodeInfoIcsImpl.
 */
class AccessibilityNodeInfoJellybeanImpl extends AccessibilityNodeInfoIcsImpl {

    @Override
    public boolean isPassword(Object info) {
        return NodeInfoUtilsApi24.isPassword(info);
    }

    @Override
    public void setSelected(Object info, boolean selected) {
        NodeInfoUtilsApi24.setSelected(info, selected);
    }

    @Override
    public boolean isScrollable(Object info) {
        return NodeInfoUtilsApi24.isScrollable(info);
    }

    @Override
    public void setVisibleToUser(Object info, boolean visible) {
        NodeInfoUtilsApi24.setVisibleToUser(info, visible);
    }

    @Override
    public void setMovementGranularities(Object info, int granularities) {
        NodeInfoUtilsApi24.setMovementGranularities(info, granularities);
    }



    /**
     * Returns the int from NodeInfoUtilsApi24 unchanged.
     */
    @Override
    public int getActions(Object info) {
        return NodeInfoUtilsApi24.getActions(info);
    }
}
