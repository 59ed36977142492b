package com.sankuai.xmpp.meeting.activity;

class MeetingRoomAudioErrorSpeakerOff implements Runnable {
    final MeetingRoomAudioErrorListener listener;

    MeetingRoomAudioErrorSpeakerOff(MeetingRoomAudioErrorListener listener) {
        this.listener = listener;
    }

    public void run() {
        // The speakerphone is turned off before updateSpeakButton is called with false.
        this.listener.activity.audioManager.setSpeakerphoneOn(false);
        this.listener.activity.updateSpeakButton(false);
    }
}
