package com.sankuai.xmpp.meeting.activity;

class MeetingRoomActivity$27$2 implements Runnable {
    final MeetingRoomHeadsetListener listener;

    MeetingRoomActivity$27$2(MeetingRoomHeadsetListener meetingRoomActivity$27) {
        this.listener = meetingRoomActivity$27;
    }

    public void run() {
        // Refreshes the speaker view after a headset disconnected.
        this.listener.activity.updateSpeakerIcon();
    }
}
