package unnamed;

import android.os.Bundle;

import java.util.List;

/**
 * The calls that AccessibilityNodeProviderCompatKitKat.wrap's platform node provider hands on. Nodes go in and out as platform
 * AccessibilityNodeInfo objects typed as Object.
 */
abstract class AccessibilityNodeInfoBridge {

    public abstract boolean performAction(int virtualDescendantId, int action, Bundle arguments);

    public abstract List<Object> findNodesByText(String text, int virtualDescendantId);

    public abstract Object createNode(int virtualViewId);

    /**
     * The node holding the given focus (API 19 and up); none unless overridden.
     */
    public Object findFocus(int focus) {
        return null;
    }
}
