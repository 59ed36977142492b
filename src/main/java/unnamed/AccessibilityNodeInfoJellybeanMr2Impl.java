/*
 * Reads a node's view id resource name by casting the given object to AccessibilityNodeInfo; any
 * other object type fails the cast.
 */
package unnamed;

class AccessibilityNodeInfoJellybeanMr2Impl extends AccessibilityNodeInfoJellybeanImpl
{
    @Override
    public String getViewIdResourceName(final Object o) {
        return ((android.view.accessibility.AccessibilityNodeInfo) o).getViewIdResourceName();
    }
}
