package com.sankuai.xm.meetingsdk;

/**
 * Kept by MeetingSDK.startRecordVideo and read back through getVideoErrorListener. onError carries
 * no details.
 */
public interface MeetingSDK$VideoDevicesErrorListener {
        void onError();
    }
