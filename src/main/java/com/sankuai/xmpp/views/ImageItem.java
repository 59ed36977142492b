/*
 * Holds one thumbnail bitmap and its title, tied to the ThumbnailLoadTask fixed as its owner when
 * the item is created.
 */
package com.sankuai.xmpp.views;

import android.graphics.Bitmap;

public class ImageItem {
    public Bitmap bitmap;
    public String title;
    final ThumbnailLoadTask owner;

    public ImageItem(ThumbnailLoadTask owner) {
        this.owner = owner;
    }

}
