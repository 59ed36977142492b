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
        for (Long l : (List<Long>) this.uids) {
            // The uid leaves the view registry first, and the returned view may be null.
            ViewGroup view = MeetingViewUtil.removeView(l.longValue());
            // Hosts get their remote video stopped instead of being removed from the flow layout.
            // Other uids are detached only if a view was registered.
            if (this.activity.isHost(l.longValue())) {
                this.activity.meetingManager.stopPlayVideo(l.longValue());
            } else {
                if (view != null) {
                    this.activity.videoFlowLayout.removeView(view);
                }
            }
        }
    }
}
