package com.sankuai.xmpp.meeting.activity;

class MeetingRoomPreviewHide implements Runnable {
    final MeetingRoomVideoErrorListener listener;

    MeetingRoomPreviewHide(MeetingRoomVideoErrorListener meetingRoomActivity$29) {
        this.listener = meetingRoomActivity$29;
    }

    public void run() {
        // 8 is View.GONE, so the failed preview takes no layout space.
        this.listener.textureView.setVisibility(8);
    }
}
