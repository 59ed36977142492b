/*
 * A runnable that MeetingRoomHeadsetListener posts to the main looper on connect; it refreshes the
 * speaker icon on the UI thread.
 */
package com.sankuai.xmpp.meeting.activity;

class MeetingRoomHeadsetConnectedIcon implements Runnable {
    final MeetingRoomHeadsetListener listener;

    MeetingRoomHeadsetConnectedIcon(MeetingRoomHeadsetListener listener) {
        this.listener = listener;
    }

    public void run() {
        this.listener.activity.updateSpeakerIcon();
    }
}
