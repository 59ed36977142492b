/*
 * A dialog button handler that dismisses the dialog and then finishes the activity, closing the
 * meeting room screen.
 */
package com.sankuai.xmpp.meeting.activity;

import android.content.DialogInterface;

class MeetingRoomKickedOkClick implements DialogInterface.OnClickListener {
    final MeetingRoomActivity activity;

    MeetingRoomKickedOkClick(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.activity.finish();
    }
}
