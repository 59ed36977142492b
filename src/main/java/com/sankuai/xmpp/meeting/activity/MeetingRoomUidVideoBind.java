/*
 * Binds video for one uid by its kind: a VIP uid goes to bindVipVideo, otherwise a host uid goes
 * to updateHostLayout. A uid that is neither is left alone.
 */
package com.sankuai.xmpp.meeting.activity;

class MeetingRoomUidVideoBind implements Runnable {
    final MeetingRoomActivity activity;
    final long uid;

    MeetingRoomUidVideoBind(MeetingRoomActivity meetingRoomActivity, long uid) {
        this.activity = meetingRoomActivity;
        this.uid = uid;
    }

    public void run() {
        if (this.activity.isVip(this.uid)) {
            this.activity.bindVipVideo(this.uid);
        } else if (this.activity.isHost(this.uid)) {
            this.activity.updateHostLayout(this.uid, true);
        }
    }
}
