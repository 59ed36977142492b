package com.sankuai.xmpp.meeting.activity;

/**
 * Reopens the password dialog for pendingRoom after a wrong-password result.
 */
class MeetingRoomListActivity$5 implements Runnable {
    final MeetingRoomListActivity activity;

    MeetingRoomListActivity$5(MeetingRoomListActivity activity) {
    this.activity = activity;
  }

    @Override
    public void run() {
    MeetingRoomListActivity.showPasswordDialogFor(this.activity, this.activity.pendingRoom);
  }
}
