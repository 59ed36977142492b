/*
 * Exposes an AccessibilityNodeProviderCompat through the object that
 * AccessibilityNodeProviderCompatKitKat.wrap returns: bind hands wrap an anonymous bridge whose
 * calls forward to the compat provider and unwrap each AccessibilityNodeInfoCompat result into its
 * underlying object through getInfo().
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts AccessibilityNodeProviderCompat to the AccessibilityNodeInfoBridge passed to AccessibilityNodeProviderCompatKitKat.wrap, turning each AccessibilityNodeInfoCompat result
 * into an object through getInfo().
 */
class AccessibilityNodeProviderJellyBeanImpl extends AccessibilityNodeProviderStubImpl {

  @Override
  public Object bind(AccessibilityNodeProviderCompat nodeProvider) {
    return AccessibilityNodeProviderCompatKitKat.wrap(new AccessibilityNodeInfoBridge() {

		@Override
		public boolean performAction(int virtualDescendantId, int action, Bundle arguments) {
			return nodeProvider.performAction(virtualDescendantId, action, arguments);
		}

		@Override
		public List<Object> findNodesByText(String text, int virtualDescendantId) {
			// Each compat node is unwrapped in list order, so an empty provider result becomes an
			// empty list rather than null.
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
			// A null compat node passes through as null, so getInfo() is never called on it.
			return node == null ? null : node.getInfo();
		}
    });
  }
}
