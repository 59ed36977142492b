package com.sankuai.xmpp.meeting.activity;

class MeetingRoomActivity$12 implements Runnable {
    final MeetingRoomActivity activity;

    MeetingRoomActivity$12(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    /**
     * Wraps updateSpeakerView so it can be queued on a handler.
     */
    public void run() {
        this.activity.updateSpeakerIcon();
    }
}
