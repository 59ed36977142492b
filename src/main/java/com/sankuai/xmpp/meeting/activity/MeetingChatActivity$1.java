package com.sankuai.xmpp.meeting.activity;

import android.view.View;
import android.widget.Toast;

import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.utils.NetworkUtils;
import com.sankuai.xmpp.utils.IntentUtils;

import java.util.Collections;
import java.util.List;

import unnamed.MeetingMessage;
import unnamed.TextMessageBody;

class MeetingChatActivity$1 implements View.OnClickListener {
    final MeetingChatActivity activity;

    MeetingChatActivity$1(MeetingChatActivity meetingchatactivity) {
        activity = meetingchatactivity;
    }

    /**
     * Sends the typed text unless it is empty after trimming. The untrimmed text is what gets
     * sent.
     */
    @SuppressWarnings("unchecked")
    public void onClick(View view) {
        CharSequence msg = activity.inputEdit.getText();
        if (msg != null && !IntentUtils.isEmpty(msg.toString().trim())) {
            MeetingMessage message = new MeetingMessage();
            TextMessageBody body = new TextMessageBody();
            body.text = msg.toString();
            message.message = body;
            message.vlid = activity.roomId;
            message.fromUid = DxContext.getInstance().getUid();
            int i = activity.meetingManager.sendMessage(message);
            // A nonzero sendMessage result is a failure, and the input is kept for a retry. The
            // toast names the network when it is down; otherwise it appends the code.
            if (i != 0) {
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, "\u5F53\u524D\u7F51\u7EDC\u4E0D\u597D\uFF0C\u8BF7\u7A0D\u540E\u518D\u8BD5", 0).show();
                    return;
                } else {
                    Toast.makeText(activity, (new StringBuilder()).append("\u53D1\u9001\u5931\u8D25\uFF0C\u8BF7\u7A0D\u540E\u518D\u8BD5__").append(i).toString(), 0).show();
                    return;
                }
            }
            // On success the input is cleared, and the whole list is reloaded from the manager and
            // re-sorted rather than appended to.
            activity.inputEdit.setText("");
            List<MeetingMessage> list = activity.meetingManager.getRoomMessages();
            if (list != null && list.size() > 1) {
                Collections.sort(list);
            }
            activity.adapter.setMessages(list);
            activity.adapter.notifyDataSetChanged();
            activity.scrollToBottom();
            return;
        } else {
            Toast.makeText(activity, 0x7f08027e, 0).show();
            return;
        }
    }
}
