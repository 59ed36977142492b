/*
 * Pairs one image's id and content uri for a grid cell, plus a reference to the fragment that
 * built it.
 */
package com.sankuai.xmpp.imagepicker;

import android.net.Uri;

class ImageGridItemData {
    final ImageGridFragment ownerFragment;

    public long id;

    public Uri uri;

    ImageGridItemData(ImageGridFragment ownerFragment) {
        this.ownerFragment = ownerFragment;
    }
}
