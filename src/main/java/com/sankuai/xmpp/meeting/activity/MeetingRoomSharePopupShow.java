package com.sankuai.xmpp.meeting.activity;

import android.view.View;

import unnamed.MeetingMessage;
import unnamed.MeetingViewUtil;

class MeetingRoomSharePopupShow implements Runnable {
    final MeetingRoomActivity activity;
    final MeetingMessage message;

    MeetingRoomSharePopupShow(MeetingRoomActivity meetingRoomActivity, MeetingMessage meetingMessage) {
        this.activity = meetingRoomActivity;
        this.message = meetingMessage;
    }

    public void run() {
        // The share message is processed first. Only after that is the indicator made visible
        // and the flag raised.
        this.activity.showMessagePopup(this.message);
        this.activity.indicatorView.setVisibility(View.VISIBLE);
        MeetingViewUtil.isScreenSharing = true;
    }
}
