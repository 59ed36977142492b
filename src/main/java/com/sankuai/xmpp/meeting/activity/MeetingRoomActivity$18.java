package com.sankuai.xmpp.meeting.activity;

class MeetingRoomActivity$18 implements Runnable {
    final MeetingRoomActivity activity;

    MeetingRoomActivity$18(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    public void run() {
        // Host video is resumed before VIP videos.
        this.activity.resumeHostVideo();
        this.activity.resumeVipVideo();
    }
}
