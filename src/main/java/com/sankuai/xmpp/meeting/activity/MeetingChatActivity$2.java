package com.sankuai.xmpp.meeting.activity;

import android.view.View;

class MeetingChatActivity$2 implements View.OnClickListener {
    final MeetingChatActivity activity;

    MeetingChatActivity$2(MeetingChatActivity meetingchatactivity) {
        activity = meetingchatactivity;
    }

    /**
     * Tapping the input field scrolls the list to the newest message.
     */
    public void onClick(View view) {
        activity.scrollToBottom();
    }
}
