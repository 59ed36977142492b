/*
 * Lets callers use the API 21 accessibility node classes through Object-typed parameters and
 * results. Each method casts its arguments to the framework types and forwards to the matching
 * framework call. The methods are static and keep no state, so they can be called in any order.
 */
package unnamed;

/**
 * Wrappers around AccessibilityNodeInfo calls that take and return plain objects.
 */
class AccessibilityNodeInfoCompatApi21 {
    public static boolean removeAction2(Object info, Object action){
        return ((android.view.accessibility.AccessibilityNodeInfo) info).removeAction((android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction)action);
    }
    public static Object obtainCollectionInfo(int rowCount, int columnCount, boolean hierarchical, int selectionMode){
        return android.view.accessibility.AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, hierarchical, selectionMode);
    }
    public static Object obtainCollectionItemInfo(int rowIndex, int rowSpan, int columnIndex, int columnSpan, boolean heading, boolean selected){
        return android.view.accessibility.AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, heading, selected);
    }
    /**
     * Builds a new AccessibilityAction from the id and label. The result can be passed back into
     * removeAction2, which casts it to that type.
     */
    static Object createAccessibilityAction(int actionId, CharSequence label){
        return new android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction(actionId, label);
    }
}
