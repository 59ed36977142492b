/*
 * Confirm listener for forwarding a message: it keeps the type, body and extend string from the
 * intent, and on click asks the fragment registered for that type to send them to the chat.
 */
package com.sankuai.xmpp;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.sankuai.xmpp.message.MessageFragment;

import unnamed.MessageBody2;

class ForwardSendClickListener implements DialogInterface.OnClickListener {
    final AbstractChatActivity activity;
    final int msgType;
    final MessageBody2 body;
    final String extend;

    ForwardSendClickListener(AbstractChatActivity activity, int msgType, MessageBody2 body, String extend) {
        this.activity = activity;
        this.msgType = msgType;
        this.body = body;
        this.extend = extend;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Fragment fragment = activity.aggregateMessageInteract.findFragment(msgType);
        // Nothing is sent when no fragment matches the type or the fragment is not a
        // MessageFragment.
        if(fragment != null && fragment instanceof MessageFragment){
            ((MessageFragment)fragment).sendForwardedMessage(activity.chatSession, msgType, body, extend);
        }
    }
}
