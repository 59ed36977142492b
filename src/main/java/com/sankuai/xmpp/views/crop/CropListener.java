/*
 * Callbacks for the start, each move and the end of a crop gesture.
 */
package com.sankuai.xmpp.views.crop;

public interface CropListener {
    void onCropStart();
    void onCropMove();
    void onCropEnd();
}
