/*
 * A broadcast receiver that logs each received action and, on a screen-off broadcast, sets the
 * activity's screenOff flag.
 */
package com.sankuai.xmpp.meeting.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.sankuai.xmpp.utils.DxLog;

class MeetingRoomSystemEventReceiver extends BroadcastReceiver {
    final MeetingRoomActivity activity;

    MeetingRoomSystemEventReceiver(MeetingRoomActivity meetingRoomActivity) {
        this.activity = meetingRoomActivity;
    }

    public void onReceive(Context context, Intent intent) {
        DxLog.logMessage("MeetingRoomActivity", "onReceive action : " + intent.getAction());
        if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
            if (this.activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            }
        } else if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
            // screenOff is only ever set to true here; nothing in this receiver clears it.
            this.activity.screenOff = true;
        }
    }
}
