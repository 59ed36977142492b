package com.sankuai.xmpp;

import android.view.View;

class MUChatActivity$1 implements View.OnClickListener {
    final MUChatActivity activity;

    MUChatActivity$1(MUChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.goBack();
    }
}
