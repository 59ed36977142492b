package com.sankuai.xmpp;

import android.view.MotionEvent;
import android.view.View;

class MUChatActivity$5 implements View.OnTouchListener {
    final MUChatActivity activity;

    MUChatActivity$5(MUChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        com.sankuai.xmpp.utils.DxLogger2.logForObject(this,
                "==========onTouch==========mFirst \uff1a" + activity.firstTouch + ",getAction : "
                        + event.getAction());

        if (activity.firstTouch && event.getAction() == MotionEvent.ACTION_UP) {
            // 第一次touch
            activity.lastTouchTime = System.currentTimeMillis();
            activity.firstTouch = false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (System.currentTimeMillis() - activity.lastTouchTime < 3000) {
                com.sankuai.xmpp.utils.DxLogger2.logForObject(this,
                        "========doubleEvent============");
                // double击
                activity.lastTouchTime = 0;
                MUChatActivity.triggerLoadHistory(activity, true);
            }
            activity.firstTouch = true;
        }
        return false;
    }
}
