package com.sankuai.xmpp;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class MUChatActivity$2 implements View.OnClickListener {
    final MUChatActivity activity;

    MUChatActivity$2(MUChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean isActivate = activity.chatHelper.getRightButton().isActivated();
        activity.chatHelper.getRightButton().setActivated(!isActivate);
        View v2Big = activity.findViewById(R.id.panel3Big);
        if (isActivate) {
            v2Big.setVisibility(View.GONE);
        } else {
            Animation in = AnimationUtils.loadAnimation(activity, R.anim.push_bottom_in3);
            in.setDuration(300);
            v2Big.setVisibility(View.VISIBLE);
            v2Big.startAnimation(in);
        }
    }
}
