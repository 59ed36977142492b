package com.sankuai.xmpp.meeting.activity;

import android.os.Handler;
import android.os.Message;

class MeetingRoomPopupHideHandler extends Handler {
    final MeetingRoomActivity activity;

    MeetingRoomPopupHideHandler(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            // hides the message popup
            case 4096:
                // The popup may not exist yet, so a null layout is skipped. 8 is View.GONE, so the
                // hidden popup also frees its layout space.
                if (this.activity.messagePopupLayout != null) {
                    this.activity.messagePopupLayout.setVisibility(8);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
