package com.sankuai.xmpp;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.sankuai.xmpp.message.MessageFragment;

import unnamed.ChatType;

class MUChatActivity$6 implements DialogInterface.OnClickListener {
    final MUChatActivity activity;
    final int whichItem;
    final String text;

    MUChatActivity$6(MUChatActivity activity, int whichItem, String text) {
        this.activity = activity;
        this.whichItem = whichItem;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Fragment muFrag = activity.aggregateMessageInteract.findFragment(Integer.valueOf(whichItem));
        if (muFrag instanceof MessageFragment) {
            MessageFragment messageFragment = (MessageFragment) muFrag;
            messageFragment.postSessionEvent(text, ChatType.groupchat);
        }
    }
}
