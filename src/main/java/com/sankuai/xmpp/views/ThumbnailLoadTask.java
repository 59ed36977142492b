/*
 * Decodes a bitmap off the main thread and shows it in an ImageThumbnailView. doInBackground
 * parses params[0] as a Uri, reads the image bounds and loads the bitmap through ImageUtils.
 * onPostExecute then gives the bitmap and its size to the target, unless the task was cancelled or
 * decoding produced no bitmap.
 */
package com.sankuai.xmpp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.sankuai.xmpp.utils.ImageUtils;

class ThumbnailLoadTask extends AsyncTask<String, Void, ImageItem> {
    final ImageThumbnailView target;
    private final Context context;

    public ThumbnailLoadTask(ImageThumbnailView target, Context context) {
        this.target = target;
        this.context = context;
    }

    @Override protected ImageItem doInBackground(String... params) {
        return decodeThumbnail(params);
    }

    protected ImageItem decodeThumbnail(String... params) {
        Bitmap bmp = null;
        String path = params[0];
        try {
            // Any exception leaves bmp null. A result is still returned, with the path as its
            // title.
            bmp = ImageUtils.loadBitmapFromUri(context, Uri.parse(path), ImageUtils.readImageBounds(context, Uri.parse(path)), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageItem result = new ImageItem(this);
        result.bitmap = bmp;
        result.title = path;
        return result;
    }

    @Override
    protected void onPostExecute(ImageItem imageItem) {
        showThumbnail(imageItem);
    }

    protected void showThumbnail(ImageItem result) {
        if (isCancelled()) {
            return;
        }
        if (result.bitmap != null) {
            final Bitmap bitmap = result.bitmap;
            if (target != null) {
                // Posts to the target's UI queue, so the bitmap and the size are set together in
                // one step.
                target.post(new Runnable() {
                    @Override public void run() {
                        target.setImageBitmap(bitmap);
                        target.setImageSize(bitmap.getWidth(), bitmap.getHeight());
                    }
                });
            }
        }
    }
}
