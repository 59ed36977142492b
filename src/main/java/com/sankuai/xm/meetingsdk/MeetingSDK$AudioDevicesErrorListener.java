package com.sankuai.xm.meetingsdk;

/**
 * Kept by MeetingSDK.startTalk and read back through getAudioErrorListener. onError carries no
 * details.
 */
public interface MeetingSDK$AudioDevicesErrorListener {
        void onError();
    }
