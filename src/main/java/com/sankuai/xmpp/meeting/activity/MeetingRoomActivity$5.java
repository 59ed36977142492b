package com.sankuai.xmpp.meeting.activity;

import android.content.DialogInterface;

class MeetingRoomActivity$5 implements DialogInterface.OnClickListener {
    final MeetingRoomActivity activity;

    MeetingRoomActivity$5(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        // Dismissed before finish so the dialog window does not outlive the activity.
        dialogInterface.dismiss();
        this.activity.finish();
    }
}
