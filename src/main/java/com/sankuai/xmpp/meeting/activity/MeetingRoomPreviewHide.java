package com.sankuai.xmpp.meeting.activity;

class MeetingRoomPreviewHide implements Runnable {
    final MeetingRoomVideoErrorListener listener;

    MeetingRoomPreviewHide(MeetingRoomVideoErrorListener listener) {
        this.listener = listener;
    }

    public void run() {
        // 8 is View.GONE, so the failed preview takes no layout space.
        this.listener.textureView.setVisibility(8);
    }
}
