package com.sankuai.xmpp.meeting.activity;

import android.view.View;

/**
 * Title bar back listener; it finishes the room list activity.
 */
class MeetingRoomListActivity$1 implements View.OnClickListener {
    final MeetingRoomListActivity activity;

    MeetingRoomListActivity$1(MeetingRoomListActivity activity) {
    this.activity = activity;
  }

    @Override
    public void onClick(View v) {
    this.activity.finish();
  }
}
