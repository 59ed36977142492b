package com.sankuai.xm.chatkit.msg.view;

import android.view.View;

/**
 * Send-failed icon click: passes the row to sendFailedListener.onStatusClick when one is set.
 */
class BaseChatMsgView$3 implements View.OnClickListener {
    final BaseChatMsgView chatMsgView;

    BaseChatMsgView$3(BaseChatMsgView baseChatMsgView) {
        this.chatMsgView = baseChatMsgView;
    }

    @Override
    public void onClick(View view) {
        if (this.chatMsgView.sendFailedListener != null) {
            this.chatMsgView.sendFailedListener.onStatusClick(this.chatMsgView);
        }
    }
}
