/*
 * Runs when Fresco has set the final image. It shows the more button unless mShowMore was cleared,
 * and passes the decoded width and height to photoView.update. Because the button only appears
 * here, updatePlaceholder reads a hidden button as no image shown yet.
 */
package com.sankuai.xmpp;

import android.graphics.drawable.Animatable;
import android.view.View;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

class PhotoControllerListener extends BaseControllerListener<ImageInfo> {
    final PhotoShowFragment owner;

    PhotoControllerListener(PhotoShowFragment fragment) {
        super();
        owner = fragment;
    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        super.onFinalImageSet(id, imageInfo, animatable);

        if (owner.mShowMore) {
            owner.moreButton.setVisibility(View.VISIBLE);
        }
        owner.photoView.update(imageInfo.getWidth(), imageInfo.getHeight());

    }
}
