package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * As AccessibilityNodeProviderJellyBeanImpl, and also hands findFocus on to the AccessibilityNodeProviderCompat (API 19 and up).
 */
class AccessibilityNodeProviderKitKatImpl extends AccessibilityNodeProviderStubImpl {

    @Override
    public Object bind(final AccessibilityNodeProviderCompat nodeProvider) {
        return AccessibilityNodeProviderCompatKitKat.wrap(new AccessibilityNodeInfoBridge() {

            @Override
            public boolean performAction(int virtualDescendantId, int action, Bundle arguments) {
                return nodeProvider.performAction(virtualDescendantId, action, arguments);
            }

            @Override
            public List<Object> findNodesByText(String text, int virtualDescendantId) {
                List<AccessibilityNodeInfoCompat> list = nodeProvider.findNodesByText(text, virtualDescendantId);
                List<Object> nodeList = new ArrayList<Object>();
                final int N = list.size();
                for (int i = 0; i < N; i++) {
                    nodeList.add(list.get(i).getInfo());
                }
                return nodeList;
            }

            @Override
            public Object createNode(int virtualViewId) {
                AccessibilityNodeInfoCompat node = nodeProvider.createNode(virtualViewId);
                return node == null ? null : node.getInfo();
            }

            @Override
            public Object findFocus(int focus) {
                AccessibilityNodeInfoCompat node = nodeProvider.findFocus(focus);
                return node == null ? null : node.getInfo();
            }
        });
    }
}
