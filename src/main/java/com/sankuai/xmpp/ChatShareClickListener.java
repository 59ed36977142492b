/*
 * Carries out a share or forward once the user confirms the dialog. setPendingShare must be called
 * first to store the intent. onClick then either hands that intent to the activity's
 * aggregateMessageInteract unchanged, or unpacks it and forwards its content into the current
 * chatSession through a MessageFragment.
 */
package com.sankuai.xmpp;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sankuai.xmpp.message.MessageFragment;

import java.util.ArrayList;

import unnamed.ChatMessage;
import unnamed.MessageBody2;

class ChatShareClickListener implements DialogInterface.OnClickListener {
    final AbstractChatActivity activity;
    /**
     * When true, the stored intent is dispatched as is instead of being unpacked here.
     */
    boolean directSend;
    Intent pendingIntent;

    ChatShareClickListener(AbstractChatActivity activity) {
        this.activity = activity;
        this.directSend = false;
    }

    void setPendingShare(boolean directSend, Intent pendingIntent) {
        this.directSend = directSend;
        this.pendingIntent = pendingIntent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (!directSend) {

            // A single body under "content" takes priority, and the "contentlist" extra is read
            // only when it is absent.
            MessageBody2 mb = (MessageBody2) pendingIntent.getSerializableExtra("content");
            if (mb != null) {
                String extend = pendingIntent.getStringExtra("extend");
                // Defaults to 1 when the intent has no "msg_type" extra, and forwardMessage uses
                // the same value to pick the fragment.
                int dir = pendingIntent.getIntExtra("msg_type", 1);
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setBody(mb);
                chatMessage.setSessionId(extend);
                chatMessage.setDirection(dir);
                forwardMessage(chatMessage);
            } else {
                ArrayList list = (ArrayList) pendingIntent.getSerializableExtra("contentlist");
                ((MessageFragment) activity.aggregateMessageInteract.findFragment(
                        Integer.valueOf(1))).sendForwardedMessages(list, activity.chatSession);
            }
        } else {
            activity.aggregateMessageInteract.dispatchIntent(pendingIntent);
        }
    }

    private void forwardMessage(ChatMessage chatMessage) {
        // The direction doubles as the findFragment key; a null or non-MessageFragment result
        // drops the forward without notice.
        Fragment fragment = activity.aggregateMessageInteract.findFragment(Integer.valueOf(chatMessage.getDirection()));
        if (fragment instanceof MessageFragment) {
            ((MessageFragment) fragment).sendForwardedMessage(activity.chatSession, chatMessage.getDirection(), chatMessage.getBody(), chatMessage.getSessionId());
        }
    }
}
