package com.sankuai.xmpp.meeting.activity;

class MeetingRoomSpeakerIconUpdate implements Runnable {
    final MeetingRoomActivity activity;

    MeetingRoomSpeakerIconUpdate(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    /**
     * Wraps updateSpeakerIcon so it can be queued on a handler.
     */
    public void run() {
        this.activity.updateSpeakerIcon();
    }
}
