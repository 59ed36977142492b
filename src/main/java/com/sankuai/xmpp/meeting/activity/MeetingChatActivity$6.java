package com.sankuai.xmpp.meeting.activity;

import unnamed.MeetingMessage;

class MeetingChatActivity$6 implements Runnable {
    final MeetingChatActivity activity;
    final MeetingMessage message;

    MeetingChatActivity$6(MeetingChatActivity meetingchatactivity, MeetingMessage meetingmessage) {
        activity = meetingchatactivity;
        message = meetingmessage;
    }

    /**
     * Runs on the handler's thread. It appends only the incoming message, then scrolls so that
     * message is shown.
     */
    public void run() {
        activity.adapter.addMessage(message);
        activity.scrollToBottom();
    }
}
