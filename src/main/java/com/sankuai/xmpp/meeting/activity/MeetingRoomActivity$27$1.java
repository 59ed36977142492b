package com.sankuai.xmpp.meeting.activity;

class MeetingRoomActivity$27$1 implements Runnable {
    final MeetingRoomHeadsetListener listener;

    MeetingRoomActivity$27$1(MeetingRoomHeadsetListener meetingRoomActivity$27) {
        this.listener = meetingRoomActivity$27;
    }

    public void run() {
        // Refreshes the speaker view after a headset connected.
        this.listener.activity.updateSpeakerIcon();
    }
}
