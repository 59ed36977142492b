package com.sankuai.xmpp.meeting.activity;

class MeetingRoomSpeakerIconRefresh implements Runnable {
    final MeetingRoomActivity activity;

    MeetingRoomSpeakerIconRefresh(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    public void run() {
        // Wraps updateSpeakerIcon so it can be queued on a handler.
        this.activity.updateSpeakerIcon();
    }
}
