package com.sankuai.xmpp.meeting.activity;

import android.view.MotionEvent;
import android.view.View;

import com.sankuai.xmpp.utils.KeyboardUtils;

class MeetingChatActivity$4 implements android.view.View.OnTouchListener {
    final MeetingChatActivity activity;

    MeetingChatActivity$4(MeetingChatActivity meetingchatactivity) {
        activity = meetingchatactivity;
    }

    /**
     * Hides the keyboard on any touch of the list. Returning false lets the list still scroll and
     * handle taps.
     */
    public boolean onTouch(View view, MotionEvent motionevent) {
        KeyboardUtils.hideKeyboard(activity);
        return false;
    }
}
