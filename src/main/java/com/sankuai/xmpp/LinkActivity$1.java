package com.sankuai.xmpp;

import android.view.View;

/**
 * The title bar's submit button: it returns the loaded card through finishWithResult.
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
