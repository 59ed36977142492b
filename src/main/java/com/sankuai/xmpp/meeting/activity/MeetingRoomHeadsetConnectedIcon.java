package com.sankuai.xmpp.meeting.activity;

class MeetingRoomHeadsetConnectedIcon implements Runnable {
    final MeetingRoomHeadsetListener listener;

    MeetingRoomHeadsetConnectedIcon(MeetingRoomHeadsetListener meetingRoomActivity$27) {
        this.listener = meetingRoomActivity$27;
    }

    public void run() {
        // Refreshes the speaker view after a headset connected.
        this.listener.activity.updateSpeakerIcon();
    }
}
