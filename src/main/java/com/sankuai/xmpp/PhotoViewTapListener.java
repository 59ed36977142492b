/*
 * A tap reported through the photo view's view-tap callback finishes the hosting activity, just as
 * a photo tap does. The coordinates are not used.
 */
package com.sankuai.xmpp;

import android.view.View;

import com.sankuai.xmpp.views.photoview.OnViewTapListener;

class PhotoViewTapListener implements OnViewTapListener {
    final PhotoShowFragment owner;

    PhotoViewTapListener(PhotoShowFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        owner.getActivity().finish();
    }
}
