/*
 * Writes the meeting manager's member count into memberCountView through a format string resource,
 * then logs countActiveMembers. The shown number is the size of getMembers, not the active count.
 */
package com.sankuai.xmpp.meeting.activity;

import com.sankuai.xmpp.utils.DxLog;

import java.util.Set;

class MeetingRoomMemberCountUpdate implements Runnable {
    final MeetingRoomActivity activity;

    MeetingRoomMemberCountUpdate(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    public void run() {
        Set<Long> members = this.activity.meetingManager.getMembers();
        this.activity.memberCountView.setText(String.format(this.activity.getResources().getString(2131230977), new Object[]{Integer.valueOf(members.size())}));
        DxLog.logMessage("MeetingRoomActivity", "updateRoomMembers roler.size : " + this.activity.countActiveMembers());
    }
}
