package unnamed;

/**
 * Where ImageLoader found a bitmap: its memory cache, its disk cache or the source itself.
 */
public enum BitmapOrigin {
    MEMORY, DISK, NETWORK
}
