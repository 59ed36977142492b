/*
 * Walks a list of added uids and, for the first one found in the activity's role snapshot, drops
 * its view from MeetingViewUtil. It also detaches the role 2 view from videoFlowLayout when the
 * uid is a VIP and that view is in the layout.
 */
package com.sankuai.xmpp.meeting.activity;

import com.sankuai.xmpp.utils.DxLog;

import java.util.List;

import unnamed.MeetingViewUtil;

class MeetingRoomMembersAdd implements Runnable {
    final MeetingRoomActivity activity;
    final List uids;

    MeetingRoomMembersAdd(MeetingRoomActivity meetingRoomActivity, List uids) {
        this.activity = meetingRoomActivity;
        this.uids = uids;
    }

    public void run() {
        for (Long uid : (List<Long>) this.uids) {
            DxLog.logMessage("MeetingRoomActivity", "onMemberDelta adds getRolerById : " + this.activity.getRoleSnapshot(uid.longValue()));
            if (this.activity.isInRoleSnapshot(uid)) {
                if (this.activity.isVip(uid.longValue()) && this.activity.findGroupIndex(MeetingViewUtil.getView(uid.longValue(), (short) 2)) != -1) {
                    this.activity.videoFlowLayout.removeView(MeetingViewUtil.getView(uid.longValue(), (short) 2));
                    MeetingViewUtil.removeView(uid.longValue());
                    // Both branches return, so at most one uid of the list is handled and any
                    // later uids are skipped.
                    return;
                }
                MeetingViewUtil.removeView(uid.longValue());
                return;
            }
        }
    }
}
