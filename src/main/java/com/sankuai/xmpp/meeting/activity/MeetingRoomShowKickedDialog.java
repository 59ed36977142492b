/*
 * Shows the kicked dialog only if there is a current room, its roomId equals the one passed in,
 * and the activity is on top. Events for any other room are ignored.
 */
package com.sankuai.xmpp.meeting.activity;

class MeetingRoomShowKickedDialog implements Runnable {
    final MeetingRoomActivity activity;
    final int roomId;

    MeetingRoomShowKickedDialog(MeetingRoomActivity meetingRoomActivity, int roomId) {
        this.activity = meetingRoomActivity;
        this.roomId = roomId;
    }

    public void run() {
        if (this.activity.currentRoom != null && this.roomId == this.activity.currentRoom.roomId && this.activity.isTopActivity()) {
            this.activity.showKickedDialog();
        }
    }
}
