/*
 * For each removed uid, drops its view from MeetingViewUtil. A host's video playback is stopped,
 * while another member's returned view is detached from videoFlowLayout.
 */
package com.sankuai.xmpp.meeting.activity;

import android.view.ViewGroup;

import java.util.List;

import unnamed.MeetingViewUtil;

class MeetingRoomMembersRemove implements Runnable {
    final MeetingRoomActivity activity;
    final List uids;

    MeetingRoomMembersRemove(MeetingRoomActivity meetingRoomActivity, List uids) {
        this.activity = meetingRoomActivity;
        this.uids = uids;
    }

    public void run() {
        for (Long uid : (List<Long>) this.uids) {
            ViewGroup view = MeetingViewUtil.removeView(uid.longValue());
            if (this.activity.isHost(uid.longValue())) {
                this.activity.meetingManager.stopPlayVideo(uid.longValue());
            } else {
                // A null result from removeView is skipped, so only a found view is detached.
                if (view != null) {
                    this.activity.videoFlowLayout.removeView(view);
                }
            }
        }
    }
}
