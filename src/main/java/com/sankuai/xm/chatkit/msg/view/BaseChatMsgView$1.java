package com.sankuai.xm.chatkit.msg.view;

import android.view.View;

/**
 * Avatar click: passes the row to avatarClickListener.onMsgClick; no-op when none is set.
 */
class BaseChatMsgView$1 implements View.OnClickListener {
    final BaseChatMsgView chatMsgView;

    BaseChatMsgView$1(BaseChatMsgView baseChatMsgView) {
        this.chatMsgView = baseChatMsgView;
    }

    @Override
    public void onClick(View view) {
        if (this.chatMsgView.avatarClickListener != null) {
            this.chatMsgView.avatarClickListener.onMsgClick(this.chatMsgView);
        }
    }
}
