package com.sankuai.xmpp.meeting.activity;

class MeetingRoomAudioErrorSpeakerOff implements Runnable {
    final MeetingRoomAudioErrorListener listener;

    MeetingRoomAudioErrorSpeakerOff(MeetingRoomAudioErrorListener meetingRoomActivity$3) {
        this.listener = meetingRoomActivity$3;
    }

    public void run() {
        // The speakerphone is turned off before access$7200 is called with false.
        this.listener.activity.audioManager.setSpeakerphoneOn(false);
        this.listener.activity.updateSpeakButton(false);
    }
}
