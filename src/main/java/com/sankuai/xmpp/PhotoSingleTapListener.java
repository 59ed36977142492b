/*
 * A tap on the photo itself finishes the hosting activity and closes the viewer. The tap
 * coordinates are not used.
 */
package com.sankuai.xmpp;

import android.view.View;

import com.sankuai.xmpp.views.photoview.OnPhotoTapListener;

class PhotoSingleTapListener implements OnPhotoTapListener {
    final PhotoShowFragment owner;

    PhotoSingleTapListener(PhotoShowFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        owner.getActivity().finish();
    }
}
