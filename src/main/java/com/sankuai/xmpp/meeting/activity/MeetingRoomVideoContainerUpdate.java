package com.sankuai.xmpp.meeting.activity;

import android.view.View;

class MeetingRoomVideoContainerUpdate implements Runnable {
    final MeetingRoomActivity activity;

    MeetingRoomVideoContainerUpdate(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    public void run() {
        // The header text shows only when there are no active members.
        if (this.activity.countActiveMembers() == 0) {
            this.activity.headerText.setVisibility(View.VISIBLE);
        } else {
            this.activity.headerText.setVisibility(View.GONE);
        }
        // without a host the video container is shifted down by half its height
        if (!this.activity.hasHostMember()) {
            // Example: a height of 400 gives a top margin of 200 and a bottom margin of -200, so
            // the box moves down without resizing. With a height of -1 (match_parent), both
            // margins come out 0.
            this.activity.videoContainerLayoutParams.setMargins(0, this.activity.videoContainerLayoutParams.height / 2, 0, (-this.activity.videoContainerLayoutParams.height) / 2);
            this.activity.videoContainer.setLayoutParams(this.activity.videoContainerLayoutParams);
            return;
        }
        this.activity.videoContainerLayoutParams.setMargins(0, 0, 0, 0);
        this.activity.videoContainer.setLayoutParams(this.activity.videoContainerLayoutParams);
    }
}
