package unnamed;

/**
 * Holds the opaque object from FlagFactory.impl.obtainCollectionItemInfo; it is built only through
 * create.
 */
public class MediaHandle {
    final Object handle;

    public static MediaHandle create(int width, int height, boolean backward, int fps) {
        return new MediaHandle(FlagFactory.impl.obtainCollectionItemInfo(width, height, backward, fps));
    }

    private MediaHandle(Object handle) {
        this.handle = handle;
    }
}
