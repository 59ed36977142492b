/*
 * Resumes host video and then VIP video, in that order, on whichever thread runs it.
 */
package com.sankuai.xmpp.meeting.activity;

class MeetingRoomVideosResume implements Runnable {
    final MeetingRoomActivity activity;

    MeetingRoomVideosResume(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    public void run() {
        this.activity.resumeHostVideo();
        this.activity.resumeVipVideo();
    }
}
