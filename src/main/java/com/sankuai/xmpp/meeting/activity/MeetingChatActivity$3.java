package com.sankuai.xmpp.meeting.activity;

class MeetingChatActivity$3 implements Runnable {
    final MeetingChatActivity activity;

    MeetingChatActivity$3(MeetingChatActivity meetingchatactivity) {
        activity = meetingchatactivity;
    }

    /**
     * Selecting position getCount() jumps the list to its end.
     */
    public void run() {
        activity.messageList.setSelection(activity.adapter.getCount());
    }
}
