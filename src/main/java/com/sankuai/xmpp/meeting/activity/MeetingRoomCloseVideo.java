/*
 * Closes the local user's video in the current room. It first sets MeetingViewUtil.isSpeaking and,
 * if video was paused, resumes it and rebinds the local uid to the VIP or host layout.
 */
package com.sankuai.xmpp.meeting.activity;

import unnamed.MeetingViewUtil;
import unnamed.SessionInfo;

class MeetingRoomCloseVideo implements Runnable {
    final MeetingRoomActivity activity;

    MeetingRoomCloseVideo(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    public void run() {
        MeetingViewUtil.isSpeaking = true;
        if (this.activity.meetingManager.isVideoPaused()) {
            this.activity.meetingManager.resumeVideo();
            // Only roles 2 and 1 rebind the local uid; any other role resumes video without
            // rebinding.
            if (this.activity.currentRole == 2) {
                this.activity.bindVipVideo(SessionInfo.getInstance().getUserId());
            } else if (this.activity.currentRole == 1) {
                this.activity.updateHostLayout(SessionInfo.getInstance().getUserId(), true);
            }
        }
        this.activity.meetingManager.closeVideo(this.activity.currentRoom.roomId);
    }
}
