package com.sankuai.xmpp.meeting.activity;

import android.content.DialogInterface;

class CreateMeetingRoomActivity$3 implements android.content.DialogInterface.OnClickListener {
    final CreateMeetingRoomActivity activity;
    final int roomId;

    CreateMeetingRoomActivity$3(CreateMeetingRoomActivity createmeetingroomactivity, int i) {
        activity = createmeetingroomactivity;
        roomId = i;
    }

    /**
     * Opens the entrance for the new room, then dismisses. The dialog is not cancelable, so this
     * button is its only way out.
     */
    public void onClick(DialogInterface dialoginterface, int i) {
        activity.openMeetingEntrance(roomId);
        dialoginterface.dismiss();
    }
}
