/*
 * Set by MessageListAdapter on each row that has a check box. A click adds the row's message to
 * fragment.selectedMessages, or removes it if it is already there, and sets the check box to
 * match. The box and the set therefore agree without a rebind.
 */
package com.sankuai.xmpp;

import android.view.View;
import android.widget.CheckBox;

import unnamed.ChatMessage;

/**
 * Toggles a message's selection in multi-select mode.
 */
class SelectClickListener implements android.view.View.OnClickListener {

	SelectClickListener(MessageListAdapter messageListAdapter, ChatMessage chatMessage, CheckBox chatSelectedView) {
        adapter = messageListAdapter;
        message = chatMessage;
        checkBox = chatSelectedView;
    }

    @Override
    public void onClick(View view) {
        if (adapter.fragment.selectedMessages.contains(message)) {
            adapter.fragment.selectedMessages.remove(message);
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
            adapter.fragment.selectedMessages.add(message);
        }
    }

	final MessageListAdapter adapter;

    final CheckBox checkBox;

    final ChatMessage message;
}
