package com.sankuai.xmpp.meeting.activity;

class MeetingRoomActivity$13 implements Runnable {
    final MeetingRoomActivity activity;
    final boolean show;

    MeetingRoomActivity$13(MeetingRoomActivity meetingRoomActivity, boolean z) {
        this.activity = meetingRoomActivity;
        this.show = z;
    }

    public void run() {
        // When show is false, this runnable does nothing.
        if (this.show) {
            this.activity.showPasswordDialog();
        }
    }
}
