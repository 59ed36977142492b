/*
 * Receives download callbacks for a BasePhotoViewActivity: start, progress and finish go to its
 * hooks with the tag set by startDownload; success decodes the bytes into the activity's bitmap
 * and view, and failure clears the view and shows a toast.
 */
package com.sankuai.xmpp;

import android.widget.Toast;

import org.apache.http.Header;

import com.sankuai.xmpp.utils.ImageUtils;

import unnamed.DiskCache;
import unnamed.ImageResponseHandler;

class PhotoDownloadHandler extends ImageResponseHandler {
    final BasePhotoViewActivity activity;

    PhotoDownloadHandler(BasePhotoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.onDownloadStart(tag);
    }

    @Override
    public void onProgress(long progress, long total) {
        activity.onDownloadProgress(tag, progress, total);
    }

    @Override
    public void onFinish() {
        activity.onDownloadFinish(tag);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        if (null != responseBody && responseBody.length > 0) {
            // Decoded with bounds 640 and 10000, unlike the 640 by 640 used for a cached file.
            // Bytes are cached under the tag only after a successful decode, even if the view is
            // already gone, so loadPicture can find them later.
            activity.bitmap = ImageUtils.decodeByteArraySampled(responseBody, 640, 10000);
            if (null != activity.bitmap) {
                if (null != activity.photoView) {
                    activity.photoView.setImageBitmap(activity.bitmap);
                }
                DiskCache.getInstance().put(tag, responseBody);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (null != activity.photoView) {
            // This also removes the thumbnail shown by readArguments.
            activity.photoView.setImageDrawable(null);
        }

        // An OutOfMemoryError gets its own message; any other error, including null, gets the
        // connectivity message.
        if (error instanceof OutOfMemoryError) {
            Toast.makeText(activity, R.string.error_oom, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, R.string.error_image_connectivity, Toast.LENGTH_SHORT).show();
        }
    }
}
