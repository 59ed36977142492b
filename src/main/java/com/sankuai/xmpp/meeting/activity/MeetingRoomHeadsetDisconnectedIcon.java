package com.sankuai.xmpp.meeting.activity;

class MeetingRoomHeadsetDisconnectedIcon implements Runnable {
    final MeetingRoomHeadsetListener listener;

    MeetingRoomHeadsetDisconnectedIcon(MeetingRoomHeadsetListener meetingRoomActivity$27) {
        this.listener = meetingRoomActivity$27;
    }

    public void run() {
        // Refreshes the speaker view after a headset disconnected.
        this.listener.activity.updateSpeakerIcon();
    }
}
