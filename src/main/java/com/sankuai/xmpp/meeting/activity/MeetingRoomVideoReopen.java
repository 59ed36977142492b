/*
 * A runnable posted by MeetingRoomMediaReopenClick that reopens video in the activity's current
 * room and then refreshes the layouts.
 */
package com.sankuai.xmpp.meeting.activity;

class MeetingRoomVideoReopen implements Runnable {
    final MeetingRoomMediaReopenClick listener;

    MeetingRoomVideoReopen(MeetingRoomMediaReopenClick listener) {
        this.listener = listener;
    }

    public void run() {
        this.listener.activity.meetingManager.openVideo(this.listener.activity.currentRoom.roomId);
        this.listener.activity.refreshLayouts();
    }
}
