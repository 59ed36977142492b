package unnamed;

/**
 * Gives AccessibilityNodeProviderCompat its platform node provider. Below API 16 the platform has none, so this
 * base returns null; AccessibilityNodeProviderJellyBeanImpl and AccessibilityNodeProviderKitKatImpl build one.
 */
class AccessibilityNodeProviderStubImpl {

    public Object bind(AccessibilityNodeProviderCompat nodeProvider) {
        return null;
    }
}
