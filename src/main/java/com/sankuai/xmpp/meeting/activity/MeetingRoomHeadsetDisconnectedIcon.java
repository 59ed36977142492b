/*
 * A runnable the headset listener posts to the main looper after a disconnect; it refreshes the
 * speaker icon there.
 */
package com.sankuai.xmpp.meeting.activity;

class MeetingRoomHeadsetDisconnectedIcon implements Runnable {
    final MeetingRoomHeadsetListener listener;

    MeetingRoomHeadsetDisconnectedIcon(MeetingRoomHeadsetListener listener) {
        this.listener = listener;
    }

    public void run() {
        this.listener.activity.updateSpeakerIcon();
    }
}
