package com.sankuai.xmpp;

import android.view.View;

/**
 * Listener set with setLeftListener; it returns the loaded card through finishWithResult rather
 * than just closing.
 */
class LinkActivity$1 implements View.OnClickListener {
    final LinkActivity activity;

    LinkActivity$1(LinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishWithResult();
    }
}
