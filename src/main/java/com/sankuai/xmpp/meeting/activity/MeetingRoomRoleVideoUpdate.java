/*
 * After saving a role snapshot, adjusts video for one uid by its new role. Role 0 stops VIP videos
 * for the uid. Role 2 first refreshes the host layout for the first host when that host is not the
 * local user, then starts VIP video or refreshes the views. Any other role does nothing further.
 */
package com.sankuai.xmpp.meeting.activity;

import unnamed.SessionInfo;

class MeetingRoomRoleVideoUpdate implements Runnable {
    final MeetingRoomActivity activity;
    final byte role;
    final long uid;

    MeetingRoomRoleVideoUpdate(MeetingRoomActivity meetingRoomActivity, byte role, long uid) {
        this.activity = meetingRoomActivity;
        this.role = role;
        this.uid = uid;
    }

    public void run() {
        this.activity.saveRoleSnapshot();
        if (this.role == (byte) 0) {
            this.activity.stopVipVideos(this.uid);
        } else if (this.role != (byte) 2) {
        } else {
            if (this.activity.hasHostMember() && this.activity.findFirstHostUid() != SessionInfo.getInstance().getUserId()) {
                this.activity.updateHostLayout(this.activity.findFirstHostUid(), true);
            }
            if (this.activity.isVip(this.uid)) {
                this.activity.startVipVideoByUid(this.uid);
            } else {
                this.activity.refreshVideoViews(this.uid);
            }
        }
    }
}
