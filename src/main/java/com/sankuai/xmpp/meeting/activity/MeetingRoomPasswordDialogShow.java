/*
 * A runnable that shows the password dialog only when it was constructed with show set to true;
 * with false it does nothing.
 */
package com.sankuai.xmpp.meeting.activity;

class MeetingRoomPasswordDialogShow implements Runnable {
    final MeetingRoomActivity activity;
    final boolean show;

    MeetingRoomPasswordDialogShow(MeetingRoomActivity meetingRoomActivity, boolean show) {
        this.activity = meetingRoomActivity;
        this.show = show;
    }

    public void run() {
        if (this.show) {
            this.activity.showPasswordDialog();
        }
    }
}
