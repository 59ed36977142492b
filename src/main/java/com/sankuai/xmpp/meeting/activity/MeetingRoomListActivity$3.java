package com.sankuai.xmpp.meeting.activity;

import android.view.View;

/**
 * Leave button; closes the password dialog without joining.
 */
class MeetingRoomListActivity$3 implements View.OnClickListener {
    final MeetingRoomListActivity activity;

    MeetingRoomListActivity$3(MeetingRoomListActivity activity) {
    this.activity = activity;
  }

    @Override
    public void onClick(View v) {
    this.activity.passwordDialog.dismiss();
  }
}
