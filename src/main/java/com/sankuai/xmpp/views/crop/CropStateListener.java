package com.sankuai.xmpp.views.crop;

/**
 * CropLayersView implements this to move its CropState on each event.
 */
public interface CropStateListener {
    void onCropStateChanged(final CropEvent event);
}
