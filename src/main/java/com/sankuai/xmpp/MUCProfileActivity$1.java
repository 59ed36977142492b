package com.sankuai.xmpp;

import android.view.View;

class MUCProfileActivity$1 implements View.OnClickListener {
    final MUCProfileActivity activity;

    MUCProfileActivity$1(MUCProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.goBack();
    }
}
