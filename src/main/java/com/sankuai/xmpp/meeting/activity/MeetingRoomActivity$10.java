package com.sankuai.xmpp.meeting.activity;

class MeetingRoomActivity$10 implements Runnable {
    final MeetingRoomActivity activity;

    MeetingRoomActivity$10(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    /**
     * Wraps refreshMeetingState so it can be posted to a handler.
     */
    public void run() {
        this.activity.maintainStatus();
    }
}
