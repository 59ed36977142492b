/*
 * Dismisses the clicked dialog and does nothing more; the stored activity is not read and the
 * button index is ignored.
 */
package com.sankuai.xmpp.meeting.activity;

import android.content.DialogInterface;

class MeetingRoomExitCancelClick implements DialogInterface.OnClickListener {
    final MeetingRoomActivity activity;

    MeetingRoomExitCancelClick(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
