/*
 * Applies a role change for one uid, branching on the activity's currentRole, with the incoming
 * role deciding which stale view to drop. Paused video is resumed first. Views are then removed
 * from MeetingViewUtil and, for role 2 views, from videoFlowLayout. For currentRole 1 or 2, the
 * shared flags MeetingViewUtil.isMicOn and isSpeaking choose between binding the uid's video and
 * starting a local preview, and an incoming role of 0 also calls maintainStatus.
 */
package com.sankuai.xmpp.meeting.activity;

import android.view.TextureView;
import android.view.ViewGroup;

import com.sankuai.xmpp.utils.DxLog;

import unnamed.MeetingViewUtil;

class MeetingRoomAppliedRoleUpdate implements Runnable {
    final MeetingRoomActivity activity;
    final int role;
    final long uid;

    MeetingRoomAppliedRoleUpdate(MeetingRoomActivity meetingRoomActivity, int role, long uid) {
        this.activity = meetingRoomActivity;
        this.role = role;
        this.uid = uid;
    }

    public void run() {
        // The first logged value is MeetingViewUtil.isMicOn and the second is isSpeaking.
        DxLog.logMessage("MeetingRoomActivity", "onApplyMeetingRoler isCameraClosed : " + MeetingViewUtil.isMicOn + ", isVideoCloedByUser : " + MeetingViewUtil.isSpeaking);
        if (this.activity.meetingManager.isVideoPaused()) {
            this.activity.meetingManager.resumeVideo();
        }
        if (this.activity.currentRole == 0) {
            if (this.role == 2) {
                // The role 2 view is fetched before MeetingViewUtil drops its entry, so the same
                // view object can still be detached from videoFlowLayout.
                ViewGroup view = MeetingViewUtil.getView(this.uid, (short) 2);
                MeetingViewUtil.removeView(this.uid);
                this.activity.videoFlowLayout.removeView(view);
            } else if (this.role == 1) {
                MeetingViewUtil.removeView(this.uid);
            }
            // With currentRole 0, any ongoing talking is stopped whatever the incoming role is.
            if (this.activity.meetingManager.isTalking()) {
                this.activity.stopSpeaking();
            }
        } else if (this.activity.currentRole == 1) {
            if (this.role == 2) {
                ViewGroup view = MeetingViewUtil.getView(this.uid, (short) 2);
                MeetingViewUtil.removeView(this.uid);
                this.activity.videoFlowLayout.removeView(view);
            }
            // The texture is taken from the role 1 view before the choice below. With either flag
            // set the uid is bound; otherwise startVideoPreview gets 0 and that texture.
            TextureView view = this.activity.createTextureView(MeetingViewUtil.getView(this.uid, (short) 1));
            if (MeetingViewUtil.isMicOn || MeetingViewUtil.isSpeaking) {
                this.activity.updateHostLayout(this.uid, true);
            } else {
                this.activity.startVideoPreview(0, view);
            }
            if (this.role == 0) {
                this.activity.maintainStatus();
            }
        } else if (this.activity.currentRole == 2) {
            if (this.role == 1) {
                MeetingViewUtil.removeView(this.uid);
            }
            ViewGroup view = MeetingViewUtil.getView(this.uid, (short) 2);
            // Adding only when findGroupIndex returns -1 keeps the view from being added to
            // videoFlowLayout twice.
            if (this.activity.findGroupIndex(view) == -1) {
                this.activity.videoFlowLayout.addView(view);
            }
            if (MeetingViewUtil.isMicOn || MeetingViewUtil.isSpeaking) {
                this.activity.bindVipVideo(this.uid);
            } else {
                this.activity.startVideoPreview(0, this.activity.createTextureView(view));
            }
            if (this.role == 0) {
                this.activity.maintainStatus();
            }
        }
    }
}
