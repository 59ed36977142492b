package com.sankuai.xmpp.views.photoview;

import android.view.View;

/**
 * A tap that lands outside the shown image; x and y are view coordinates.
 */
public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);
}
