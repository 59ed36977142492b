/*
 * A dialog button handler that only dismisses its dialog; the held activity and the button index
 * are not used.
 */
package com.sankuai.xmpp.meeting.activity;

import android.content.DialogInterface;

class MeetingRoomDismissClick implements DialogInterface.OnClickListener {
    final MeetingRoomActivity activity;

    MeetingRoomDismissClick(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
