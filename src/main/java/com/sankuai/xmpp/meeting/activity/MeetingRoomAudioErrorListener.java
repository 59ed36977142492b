/*
 * On an audio device error from the meeting SDK, posts MeetingRoomAudioErrorSpeakerOff to the main
 * looper, so the speaker changes run on the UI thread.
 */
package com.sankuai.xmpp.meeting.activity;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.xm.meetingsdk.MeetingSDK;

class MeetingRoomAudioErrorListener implements MeetingSDK.AudioDevicesErrorListener {
    final MeetingRoomActivity activity;

    MeetingRoomAudioErrorListener(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    public void onError() {
        new Handler(Looper.getMainLooper()).post(new MeetingRoomAudioErrorSpeakerOff(this));
    }
}
