package unnamed;

/**
 * Holds the opaque object from AccessibilityNodeInfoCompat.impl.obtainCollectionInfo; it is built only through
 * create.
 */
public class CollectionInfoCompat {
    final Object handle;

    public static CollectionInfoCompat create(int width, int height, boolean backward, int fps) {
        return new CollectionInfoCompat(AccessibilityNodeInfoCompat.impl.obtainCollectionInfo(width, height, backward, fps));
    }

    private CollectionInfoCompat(Object handle) {
        this.handle = handle;
    }
}
