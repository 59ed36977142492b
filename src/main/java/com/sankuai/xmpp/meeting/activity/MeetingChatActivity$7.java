package com.sankuai.xmpp.meeting.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.sankuai.xmpp.utils.ClipboardUtils;

class MeetingChatActivity$7 implements android.content.DialogInterface.OnClickListener {
    final MeetingChatActivity activity;
    final String text;

    MeetingChatActivity$7(MeetingChatActivity meetingchatactivity, String s) {
        activity = meetingchatactivity;
        text = s;
    }

    /**
     * Index 0 is the only item, "复制". It copies the link text and shows a long toast. Any other
     * index does nothing.
     */
    public void onClick(DialogInterface dialoginterface, int i) {
        switch (i) {
        default:
            return;

        case 0:
            ClipboardUtils.copyToClipboard(activity, text);
            Toast.makeText(activity, "\u5DF2\u590D\u5236", 1).show();
            break;
        }
    }
}
