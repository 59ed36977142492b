package com.sankuai.xmpp.views.crop;

import android.view.ViewGroup;

/**
 * One full-size layer of the crop view (image, animator, overlay), drawn in its own container.
 */
abstract class CropLayer {

    final CropLayersView owner;

    CropLayer(CropLayersView owner) {
        this.owner = owner;
    }

    abstract ViewGroup getContainer();
}
