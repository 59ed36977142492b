package com.sankuai.xmpp.meeting.activity;

/**
 * Runnable that refreshes the activity's camera icon when run.
 */
class MeetingRoomActivity$9 implements Runnable {
    final MeetingRoomActivity activity;

    MeetingRoomActivity$9(MeetingRoomActivity activity) {
    this.activity = activity;
  }

    @Override
    public void run() {
    this.activity.updateCameraIcon();
  }
}
