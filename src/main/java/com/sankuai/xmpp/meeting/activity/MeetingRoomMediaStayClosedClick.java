/*
 * A dialog button handler that sets MeetingViewUtil.isSpeaking and isMicOn to true and dismisses
 * the dialog without touching video; MeetingRoomMediaReopenClick clears the same flags instead.
 */
package com.sankuai.xmpp.meeting.activity;

import android.content.DialogInterface;

import unnamed.MeetingViewUtil;

class MeetingRoomMediaStayClosedClick implements DialogInterface.OnClickListener {
    final MeetingRoomActivity activity;

    MeetingRoomMediaStayClosedClick(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        MeetingViewUtil.isSpeaking = true;
        MeetingViewUtil.isMicOn = true;
        dialogInterface.dismiss();
    }
}
