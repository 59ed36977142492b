package com.sankuai.xmpp.meeting.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class MeetingRoomPopupHideHandler extends Handler {
    final MeetingRoomActivity activity;

    MeetingRoomPopupHideHandler(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            // hides the message popup
            case 4096:
                // The popup may not exist yet, so a null layout is skipped. View.GONE, rather than
                // INVISIBLE, lets the hidden popup free its layout space.
                if (this.activity.messagePopupLayout != null) {
                    this.activity.messagePopupLayout.setVisibility(View.GONE);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
