/*
 * On a video device error from the meeting SDK, logs it and posts MeetingRoomPreviewHide to the
 * main looper, which hides the texture view given at construction.
 */
package com.sankuai.xmpp.meeting.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.sankuai.xm.meetingsdk.MeetingSDK;
import com.sankuai.xmpp.utils.DxLog;

class MeetingRoomVideoErrorListener implements MeetingSDK.VideoDevicesErrorListener {
    final MeetingRoomActivity activity;
    /**
     * The preview surface this listener hides on error; each listener is tied to one texture view.
     */
    final TextureView textureView;

    MeetingRoomVideoErrorListener(MeetingRoomActivity meetingRoomActivity, TextureView textureView) {
        this.activity = meetingRoomActivity;
        this.textureView = textureView;
    }

    public void onError() {
        DxLog.logMessage("MeetingRoomActivity", "==========onError=============");
        new Handler(Looper.getMainLooper()).post(new MeetingRoomPreviewHide(this));
    }
}
