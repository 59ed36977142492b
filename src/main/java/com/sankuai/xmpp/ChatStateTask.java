/*
 * Timer task that calls postChatState on its activity each time the refresh timer fires.
 */
package com.sankuai.xmpp;

import java.util.TimerTask;

class ChatStateTask extends TimerTask {
    final AbstractChatActivity activity;

    ChatStateTask(AbstractChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.postChatState();
    }
}
