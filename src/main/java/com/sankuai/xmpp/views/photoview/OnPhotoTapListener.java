package com.sankuai.xmpp.views.photoview;

import android.view.View;

/**
 * A tap that lands on the shown image; x and y are fractions (0..1) of the image's width and
 * height.
 */
public interface OnPhotoTapListener {

    void onPhotoTap(View view, float x, float y);
}
