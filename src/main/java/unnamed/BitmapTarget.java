package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Receives an ImageLoader result instead of an ImageView, on the main thread.
 */
public interface BitmapTarget {

    void onBitmapLoaded(Bitmap bitmap, BitmapOrigin loadedFrom);

    void onBitmapFailed(Drawable errorDrawable);

    void onPrepareLoad(Drawable placeHolderDrawable);
}
