package com.sankuai.xmpp;

import android.view.View;

class MUChatActivity$4 implements View.OnClickListener {
    final MUChatActivity activity;

    MUChatActivity$4(MUChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.chatHelper.getRightButton().performClick();
        activity.stopRefreshTimer();
    }
}
