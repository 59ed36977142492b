/*
 * A long press on the photo acts as a tap on the more button, which opens the action sheet. The
 * long press is always consumed.
 */
package com.sankuai.xmpp;

import android.view.View;

class PhotoLongClickListener implements View.OnLongClickListener {
    final PhotoShowFragment owner;

    PhotoLongClickListener(PhotoShowFragment fragment) {
        owner = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        owner.moreButton.performClick();
        return true;
    }
}
