package com.sankuai.xmpp.views.crop;

/**
 * CropImageView2 implements this to move its CropState on each event.
 */
public interface CropStateListener {
    void onCropStateChanged(final CropEvent event);
}
