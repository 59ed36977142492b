package unnamed;

public class CollectionItemInfoCompat {
    final Object handle;

    /**
     * Passes all six arguments to AccessibilityNodeInfoCompat.impl unchanged and in order, and wraps whatever it
     * returns.
     */
    public static CollectionItemInfoCompat create(int first, int second, int third, int fourth, boolean firstFlag, boolean secondFlag) {
        return new CollectionItemInfoCompat(AccessibilityNodeInfoCompat.impl.obtainCollectionItemInfo(first, second, third, fourth, firstFlag, secondFlag));
    }

    private CollectionItemInfoCompat(Object handle) {
        this.handle = handle;
    }
}
