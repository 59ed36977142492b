package com.sankuai.xmpp.meeting.activity;

class MeetingChatActivity$5 implements Runnable {
    final MeetingChatActivity activity;

    MeetingChatActivity$5(MeetingChatActivity meetingchatactivity) {
        activity = meetingchatactivity;
    }

    /**
     * Same end-of-list jump as the initial load, run 200 ms after scrollToBottom.
     */
    public void run() {
        activity.messageList.setSelection(activity.adapter.getCount());
    }
}
