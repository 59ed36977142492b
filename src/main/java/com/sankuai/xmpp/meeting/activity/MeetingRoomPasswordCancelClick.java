/*
 * A click handler that dismisses the password dialog and finishes the activity, so cancelling the
 * password leaves the meeting room screen.
 */
package com.sankuai.xmpp.meeting.activity;

import android.view.View;

class MeetingRoomPasswordCancelClick implements View.OnClickListener {
    final MeetingRoomActivity activity;

    MeetingRoomPasswordCancelClick(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    public void onClick(View view) {
        this.activity.passwordDialog.dismiss();
        this.activity.finish();
    }
}
