package com.sankuai.xmpp.meeting.activity;

class MeetingRoomActivity$23 implements Runnable {
    final MeetingRoomActivity activity;

    MeetingRoomActivity$23(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    public void run() {
        // Wraps updateSpeakerView so it can be queued on a handler.
        this.activity.updateSpeakerIcon();
    }
}
