/*
 * A dialog button handler that dismisses the dialog, asks the meeting manager to leave the
 * meeting, and then shows the leaving dialog, in that order.
 */
package com.sankuai.xmpp.meeting.activity;

import android.content.DialogInterface;

class MeetingRoomExitConfirmClick implements DialogInterface.OnClickListener {
    final MeetingRoomActivity activity;

    MeetingRoomExitConfirmClick(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.activity.meetingManager.leaveMeeting();
        this.activity.showLeavingDialog();
    }
}
