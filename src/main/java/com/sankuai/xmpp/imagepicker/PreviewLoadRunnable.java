/*
 * Loads one preview image on the fragment's worker thread and posts it to uiHandler as a
 * PreviewLoadResult. setUri must be called before run; getLoadRunnable does this when it creates
 * each runnable. When loading is skipped or fails, nothing is posted and the page keeps its
 * current image.
 */
package com.sankuai.xmpp.imagepicker;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;

import com.sankuai.xmpp.utils.ImageUtils;
import com.sankuai.xmpp.utils.MemoryUtils;

class PreviewLoadRunnable implements Runnable {
    private Uri uri;

    final ImagePreviewFragment fragment;

    PreviewLoadRunnable(ImagePreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Bitmap result = null;
        // Skips the load when available memory is below 16,777,216 (1024 * 1024 * 16 in the unit
        // MemoryUtils.getAvailableMemory returns) or the fragment is detached.
        if (MemoryUtils.getAvailableMemory() >= 1024 * 1024 * 16 && fragment.getActivity() != null) {
            result = ImageUtils.loadBitmapWithRetry(fragment.getActivity(), this.uri, 1, 4);
        }
        if (result != null) {
            Message msg = new Message();
            PreviewLoadResult loadResult = new PreviewLoadResult(fragment);
            loadResult.bitmap = result;
            loadResult.uri = uri;
            msg.obj = loadResult;
            fragment.uiHandler.sendMessage(msg);
        }
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
