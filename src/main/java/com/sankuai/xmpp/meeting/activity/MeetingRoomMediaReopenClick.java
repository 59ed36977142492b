/*
 * A dialog button handler that clears MeetingViewUtil.isSpeaking and isMicOn, dismisses the
 * dialog, logs the SDK's current role, and posts MeetingRoomVideoReopen to the main looper. That
 * runnable reopens video in the current room and refreshes the layouts.
 */
package com.sankuai.xmpp.meeting.activity;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.sankuai.xm.meetingsdk.Current;
import com.sankuai.xmpp.utils.DxLog;

import unnamed.MeetingViewUtil;

class MeetingRoomMediaReopenClick implements DialogInterface.OnClickListener {
    final MeetingRoomActivity activity;

    MeetingRoomMediaReopenClick(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        MeetingViewUtil.isSpeaking = false;
        MeetingViewUtil.isMicOn = false;
        dialogInterface.dismiss();
        DxLog.logMessage("MeetingRoomActivity", "alertCloseMedia roler : " + Current.getInstance().getRole());
        new Handler(Looper.getMainLooper()).post(new MeetingRoomVideoReopen(this));
    }
}
