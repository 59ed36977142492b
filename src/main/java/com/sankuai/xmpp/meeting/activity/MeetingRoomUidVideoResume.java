/*
 * Restarts video for one uid. VIP uids start their VIP video by uid; otherwise host uids resume
 * host video, which takes no uid. Other uids are ignored.
 */
package com.sankuai.xmpp.meeting.activity;

class MeetingRoomUidVideoResume implements Runnable {
    final MeetingRoomActivity activity;
    final long uid;

    MeetingRoomUidVideoResume(MeetingRoomActivity meetingRoomActivity, long uid) {
        this.activity = meetingRoomActivity;
        this.uid = uid;
    }

    public void run() {
        if (this.activity.isVip(this.uid)) {
            this.activity.startVipVideoByUid(this.uid);
        } else if (this.activity.isHost(this.uid)) {
            this.activity.resumeHostVideo();
        }
    }
}
