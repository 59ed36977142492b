package unnamed;

class ToStringAdapter extends AccessibilityNodeInfoJellybeanImpl
{
    @Override
    public String getViewIdResourceName(final Object o) {
        return ((android.view.accessibility.AccessibilityNodeInfo) o).getViewIdResourceName();
    }
}
