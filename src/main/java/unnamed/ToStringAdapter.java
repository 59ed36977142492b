package unnamed;

class ToStringAdapter extends ViewCompatApi
{
    @Override
    public String getViewIdResourceName(final Object o) {
        return ((android.view.accessibility.AccessibilityNodeInfo) o).getViewIdResourceName();
    }
}
