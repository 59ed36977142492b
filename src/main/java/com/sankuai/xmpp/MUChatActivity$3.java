package com.sankuai.xmpp;

import android.view.View;

import unnamed.PermissionHelper;

class MUChatActivity$3 implements View.OnClickListener {
    final MUChatActivity activity;

    MUChatActivity$3(MUChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PermissionHelper.getInstance().trackClick(activity, "chatinfo_space");
        activity.chatHelper.getRightButton().performClick();
        activity.postChatClosed();
    }
}
