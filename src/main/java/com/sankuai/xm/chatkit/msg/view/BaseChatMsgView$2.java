package com.sankuai.xm.chatkit.msg.view;

import android.view.View;

class BaseChatMsgView$2 implements View.OnLongClickListener {
    final BaseChatMsgView chatMsgView;

    BaseChatMsgView$2(BaseChatMsgView baseChatMsgView) {
        this.chatMsgView = baseChatMsgView;
    }

    @Override
    public boolean onLongClick(View view) {
        if (!(this.chatMsgView.avatarLongClickListener == null)) {
            this.chatMsgView.avatarLongClickListener.onResend(this.chatMsgView);
        }
		// Returns true even with no listener, consuming the long press so no click follows it.
		return true;
    }
}
