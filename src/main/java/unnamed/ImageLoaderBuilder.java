package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Builds an ImageLoader; without a disk cache it caches in the app's cache folder.
 */
public class ImageLoaderBuilder {
    private final Context context;
    private DiskImageCache cache;

    public ImageLoaderBuilder(Context context) {
        this.context = context.getApplicationContext();
    }

    public ImageLoaderBuilder cache(DiskImageCache cache) {
        this.cache = cache;
        return this;
    }

    public ImageLoader build() {
        if (cache == null) {
            cache = new DiskImageCache(new File(context.getCacheDir(), "images"));
        }
        return new ImageLoader(context, cache);
    }
}
