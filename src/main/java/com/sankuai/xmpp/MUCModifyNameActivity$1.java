package com.sankuai.xmpp;

import android.view.View;

class MUCModifyNameActivity$1 implements View.OnClickListener {
    final MUCModifyNameActivity activity;

    MUCModifyNameActivity$1(MUCModifyNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveName();
    }
}
