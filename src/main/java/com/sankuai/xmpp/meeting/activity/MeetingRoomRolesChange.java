/*
 * Applies a map of uid to new role. For each entry, the view recorded under the previous snapshot
 * role is removed, then host video is resumed for role 1 or VIP video is started for role 2.
 * Layouts refresh before and after the loop, and the snapshot is saved last so the next change
 * compares against these roles.
 */
package com.sankuai.xmpp.meeting.activity;

import android.view.ViewGroup;

import com.sankuai.xmpp.utils.DxLog;

import java.util.Map;
import java.util.Set;

import unnamed.MeetingViewUtil;

class MeetingRoomRolesChange implements Runnable {
    final MeetingRoomActivity activity;
    final Map roles;

    MeetingRoomRolesChange(MeetingRoomActivity meetingRoomActivity, Map roles) {
        this.activity = meetingRoomActivity;
        this.roles = roles;
    }

    public void run() {
        this.activity.refreshVideoLayout();
        for (Map.Entry entry : (Set<Map.Entry>) this.roles.entrySet()) {
            long uid = ((Long) entry.getKey()).longValue();
            short role = ((Short) entry.getValue()).shortValue();
            short roleSnapshot = this.activity.getRoleSnapshot(uid);
            DxLog.logMessage("MeetingRoomActivity", "onMeetingRolerChange tmpUid : " + uid + ", tmpRoler : " + role + ", rolerById : " + roleSnapshot);
            // With a snapshot role of -1 no view is looked up, so view stays null and nothing is
            // removed.
            ViewGroup view = roleSnapshot != -1 ? MeetingViewUtil.getView(uid, roleSnapshot) : null;
            if (view != null) {
                MeetingViewUtil.removeView(uid);
                if (roleSnapshot == 2) {
                    this.activity.videoFlowLayout.removeView(view);
                }
            }
            if (role == 1) {
                this.activity.resumeHostVideo();
            } else if (role == 2) {
                this.activity.startVipVideoByUid(uid);
            }
        }
        this.activity.refreshMemberLayout();
        this.activity.saveRoleSnapshot();
    }
}
