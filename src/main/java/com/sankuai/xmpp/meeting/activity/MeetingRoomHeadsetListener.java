/*
 * Keeps the speakerphone in step with headset state through two activity fields. On connect it
 * records the current speakerphone setting in speakerphoneWasOn, sets speakerStopped and turns the
 * speaker off. On disconnect, once no headset remains, it clears speakerStopped and restores the
 * speaker. Both paths post an icon refresh to the main looper.
 */
package com.sankuai.xmpp.meeting.activity;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.xmpp.utils.DxLog;

import unnamed.HeadsetConnectionListener;

// Switches the speakerphone when a headset connects or disconnects
class MeetingRoomHeadsetListener implements HeadsetConnectionListener {
    final MeetingRoomActivity activity;

    MeetingRoomHeadsetListener(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    @Override
    public void onConnected() {
        DxLog.logMessage("MeetingRoomActivity", "========connected=====");
        this.activity.speakerStopped = true;
        // This is saved before the speaker is switched off, so a later disconnect can restore it.
        this.activity.speakerphoneWasOn = this.activity.audioManager.isSpeakerphoneOn();
        this.activity.audioManager.setSpeakerphoneOn(false);
        new Handler(Looper.getMainLooper()).post(new MeetingRoomHeadsetConnectedIcon(this));
    }

    @Override
    public void onDisconnected() {
        DxLog.logMessage("MeetingRoomActivity", "========disconnected=====" + this.activity.audioManager.isSpeakerphoneOn() + ", isBluethConnected : " + this.activity.isBluetoothConnect());
        // It acts only when neither a Bluetooth nor a wired headset is still connected, so
        // dropping one of two headsets keeps the speaker off.
        if (this.activity.audioManager == null || !this.activity.isBluetoothConnect() && !this.activity.audioManager.isWiredHeadsetOn()) {
            this.activity.speakerStopped = false;
            if (this.activity.speakerphoneWasOn) {
                this.activity.audioManager.setSpeakerphoneOn(true);
            } else if (this.activity.meetingManager.getMeetingStatus() == 7) {
                this.activity.audioManager.setSpeakerphoneOn(false);
            } else {
                this.activity.audioManager.setSpeakerphoneOn(true);
            }
            new Handler(Looper.getMainLooper()).post(new MeetingRoomHeadsetDisconnectedIcon(this));
        }
    }
}
