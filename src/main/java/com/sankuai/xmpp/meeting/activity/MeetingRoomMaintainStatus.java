package com.sankuai.xmpp.meeting.activity;

class MeetingRoomMaintainStatus implements Runnable {
    final MeetingRoomActivity activity;

    MeetingRoomMaintainStatus(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    /**
     * Wraps maintainStatus so it can be posted to a handler.
     */
    public void run() {
        this.activity.maintainStatus();
    }
}
