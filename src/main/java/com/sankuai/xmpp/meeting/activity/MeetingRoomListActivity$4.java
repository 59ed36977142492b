package com.sankuai.xmpp.meeting.activity;

/**
 * Posted to the main looper. Nulls the field after dismissing so showProgressDialog creates a new
 * dialog.
 */
class MeetingRoomListActivity$4 implements Runnable {
    final MeetingRoomListActivity activity;

    MeetingRoomListActivity$4(MeetingRoomListActivity activity) {
    this.activity = activity;
  }

    @Override
    public void run() {
    if (this.activity.progressDialog != null) {
      this.activity.progressDialog.dismiss();
      this.activity.progressDialog = null;
    }
  }
}
