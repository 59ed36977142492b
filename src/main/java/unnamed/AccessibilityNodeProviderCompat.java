/*
 * Wraps a platform accessibility provider object chosen by SDK level. The static block picks one
 * implementation once, when the class loads: KitKat for SDK 19 and up, JellyBean for 16 to 18, and
 * the stub below that, so SDK 18 gets JellyBean. The no-argument constructor has that
 * implementation bind this instance, and the four callbacks return null or false until a subclass
 * overrides them.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;

import java.util.List;

public class AccessibilityNodeProviderCompat {
    private final Object provider;

    /**
     * Stores an existing provider object as it is, without binding.
     */
    public AccessibilityNodeProviderCompat(Object provider) {
        this.provider = provider;
    }

    public Object getProvider() {
        return this.provider;
    }

    public AccessibilityNodeProviderCompat() {
        // The static block has run before any instance is built, so IMPL is already set here.
        this.provider = IMPL.bind(this);
    }

    public AccessibilityNodeInfoCompat createNode(int virtualViewId) {
        return null;
    }

    public AccessibilityNodeInfoCompat findFocus(int focused) {
        return null;
    }

    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    public List<AccessibilityNodeInfoCompat> findNodesByText(String text, int virtualViewId) {
        return null;
    }

    private static AccessibilityNodeProviderStubImpl IMPL;

    static {
        if (Build.VERSION.SDK_INT >= 19) {
            IMPL = new AccessibilityNodeProviderKitKatImpl();
        } else if (Build.VERSION.SDK_INT >= 16) {
            IMPL = new AccessibilityNodeProviderJellyBeanImpl();
        } else {
            IMPL = new AccessibilityNodeProviderStubImpl();
        }
    }

}
