/*
 * Decodes an image at a bounded size on a background thread and shows it in an ImageView, filling
 * a memory cache and a disk cache that are shared with other tasks. doInBackground hands off to
 * decodeBitmap, which tries the disk-cached copy first and falls back to the source uri.
 * onPostExecute passes the result to showBitmap on the UI thread. The task must be started with
 * exactly two integers, width then height, which both decode paths use as bounds.
 */
package com.sankuai.xmpp.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.sankuai.xmpp.utils.ImageUtils;

import java.io.File;

import unnamed.DiskCache;
import unnamed.ClearableLruCache;

class BitmapLoadTask extends AsyncTask<Integer, Void, Bitmap> {
    private final Context context;

    private final ClearableLruCache<String, Bitmap> memoryCache;
    private final DiskCache diskCache;

    private final ImageView imageView;

    private final Uri uri;

    public BitmapLoadTask(Context context, ClearableLruCache<String, Bitmap> memoryCache, DiskCache diskCache, ImageView imageView,
                          Uri uri) {
        this.context = context;
        this.memoryCache = memoryCache;
        this.diskCache = diskCache;
        this.imageView = imageView;
        this.uri = uri;
    }

    protected Bitmap decodeBitmap(Integer... params) {
        // The uri's string form is the cache key; ImageLoader.display looks up the memory cache
        // with the same expression, so the two must stay identical.
        String key = uri.buildUpon().toString();
        File file = diskCache.getFile(key);
        Bitmap result = null;
        if (file != null && file.exists()) {
            result = ImageUtils.loadBitmapWithinBounds(context, Uri.fromFile(file), params[0], params[1]);
        }

        if (result == null) {
            result = ImageUtils.loadBitmapWithinBounds(context, uri, params[0], params[1]);
            if (result != null) {
                // Only a fresh decode from the source is written to disk, compressed at quality
                // 100; a disk hit is just promoted into memory below.
                diskCache.put(key, ImageUtils.compressBitmap(result, 100));
                memoryCache.put(key, result);
            }
        } else {
            memoryCache.put(key, result);
        }
        return result;
    }

    protected void showBitmap(Bitmap bitmap) {
        // A cancelled task leaves the view alone, so a view that was rebound to another image is
        // not overwritten by this late result.
        if (isCancelled()) {
            return;
        }
        imageView.setImageBitmap(bitmap);
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        return decodeBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showBitmap(bitmap);
    }
}
