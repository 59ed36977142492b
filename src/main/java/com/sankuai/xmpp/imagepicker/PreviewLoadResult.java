/*
 * Carries a decoded bitmap and its source uri from a PreviewLoadRunnable to the fragment's
 * uiHandler.
 */
package com.sankuai.xmpp.imagepicker;

import android.graphics.Bitmap;
import android.net.Uri;

class PreviewLoadResult {
    public Bitmap bitmap;
    public Uri uri;
    final ImagePreviewFragment fragment;

    PreviewLoadResult(ImagePreviewFragment fragment) {
        this.fragment = fragment;
    }
}
