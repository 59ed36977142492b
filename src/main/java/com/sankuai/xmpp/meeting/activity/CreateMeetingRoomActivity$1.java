package com.sankuai.xmpp.meeting.activity;

import android.view.View;

class CreateMeetingRoomActivity$1 implements View.OnClickListener {
    final CreateMeetingRoomActivity activity;

    CreateMeetingRoomActivity$1(CreateMeetingRoomActivity createmeetingroomactivity) {
        activity = createmeetingroomactivity;
    }

    /**
     * The title bar back button closes this screen without creating anything.
     */
    public void onClick(View view) {
        activity.finish();
    }
}
