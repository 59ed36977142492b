package unnamed;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

/**
 * Builds the platform AccessibilityNodeProvider that passes each call to an AccessibilityNodeInfoBridge.
 */
final class AccessibilityNodeProviderCompatKitKat {

    private AccessibilityNodeProviderCompatKitKat() {
    }

    public static Object wrap(final AccessibilityNodeInfoBridge listener) {
        return new AccessibilityNodeProvider() {
            @Override
            public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
                return (AccessibilityNodeInfo) listener.createNode(virtualViewId);
            }

            @Override
            @SuppressWarnings("unchecked")
            public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
                return (List<AccessibilityNodeInfo>) (List<?>) listener.findNodesByText(text, virtualViewId);
            }

            @Override
            public boolean performAction(int virtualViewId, int action, Bundle arguments) {
                return listener.performAction(virtualViewId, action, arguments);
            }

            @Override
            public AccessibilityNodeInfo findFocus(int focus) {
                return (AccessibilityNodeInfo) listener.findFocus(focus);
            }
        };
    }
}
