package com.sankuai.xmpp.meeting.activity;

class MeetingRoomActivity$11 implements Runnable {
    final MeetingRoomActivity activity;

    MeetingRoomActivity$11(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    public void run() {
        // The loading dialog may not exist, so null is skipped.
        if (this.activity.loadingDialog != null) {
            this.activity.loadingDialog.dismiss();
        }
    }
}
