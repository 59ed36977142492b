/*
 * Runnable that calls updateCameraIcon on the MeetingRoomActivity given to its constructor.
 */
package com.sankuai.xmpp.meeting.activity;

class MeetingRoomCameraIconUpdate implements Runnable {
    final MeetingRoomActivity activity;

    MeetingRoomCameraIconUpdate(MeetingRoomActivity activity) {
    this.activity = activity;
  }

    @Override
    public void run() {
    this.activity.updateCameraIcon();
  }
}
