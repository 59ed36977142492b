package com.sankuai.xmpp;

import android.graphics.drawable.Animatable;
import android.view.View;

import unnamed.os;
import unnamed.ui;

/**
 * On the final image, shows the more button unless it is disabled and passes the image info values
 * to photoView.update.
 */
class PhotoControllerListener extends os {
    final PhotoShowFragment owner;

    PhotoControllerListener(PhotoShowFragment fragment) {
        super();
        owner = fragment;
    }

    @Override
    public void a(String id, Object imageInfo, Animatable animatable) {
        super.a(id, imageInfo, animatable);

        if (owner.mShowMore) {
            owner.moreButton.setVisibility(View.VISIBLE);
        }
        owner.photoView.update(((ui) imageInfo).a(), ((ui) imageInfo).b());

    }
}
