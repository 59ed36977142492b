package unnamed;

import android.os.Build;

/**
 * Wraps one platform AccessibilityNodeInfo, handed over as Object so that callers never name the
 * platform type. impl is the node implementation chosen once by SDK level; AccessibilityActionCompat, CollectionInfoCompat and
 * CollectionItemInfoCompat build their platform objects through it.
 */
public class AccessibilityNodeInfoCompat {

    static final AccessibilityNodeInfoImpl impl;

    static {
        if (Build.VERSION.SDK_INT >= 21) {
            impl = new AccessibilityNodeInfoApi21Impl();
        } else if (Build.VERSION.SDK_INT >= 19) {
            impl = new AccessibilityNodeInfoKitKatImpl();
        } else if (Build.VERSION.SDK_INT >= 18) {
            impl = new AccessibilityNodeInfoJellybeanMr2Impl();
        } else if (Build.VERSION.SDK_INT >= 16) {
            impl = new AccessibilityNodeInfoJellybeanImpl();
        } else if (Build.VERSION.SDK_INT >= 14) {
            impl = new AccessibilityNodeInfoIcsImpl();
        } else {
            impl = new AccessibilityNodeInfoStubImpl();
        }
    }

    private final Object info;

    public AccessibilityNodeInfoCompat(Object info) {
        this.info = info;
    }

    /**
     * Returns the wrapped platform node.
     */
    public Object getInfo() {
        return info;
    }
}
