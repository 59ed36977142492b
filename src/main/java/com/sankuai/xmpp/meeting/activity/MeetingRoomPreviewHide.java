package com.sankuai.xmpp.meeting.activity;

import android.view.View;

class MeetingRoomPreviewHide implements Runnable {
    final MeetingRoomVideoErrorListener listener;

    MeetingRoomPreviewHide(MeetingRoomVideoErrorListener listener) {
        this.listener = listener;
    }

    public void run() {
        // GONE rather than INVISIBLE, so the failed preview takes no layout space.
        this.listener.textureView.setVisibility(View.GONE);
    }
}
