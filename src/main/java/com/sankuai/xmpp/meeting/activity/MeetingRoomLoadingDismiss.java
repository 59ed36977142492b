/*
 * A runnable that dismisses the activity's loading dialog if one exists; a null loadingDialog is
 * skipped.
 */
package com.sankuai.xmpp.meeting.activity;

class MeetingRoomLoadingDismiss implements Runnable {
    final MeetingRoomActivity activity;

    MeetingRoomLoadingDismiss(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    public void run() {
        if (this.activity.loadingDialog != null) {
            this.activity.loadingDialog.dismiss();
        }
    }
}
