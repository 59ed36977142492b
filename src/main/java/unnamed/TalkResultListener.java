package unnamed;

import com.sankuai.xm.meetingsdk.MeetingSDK;

/**
 * Told the outcome of starting to talk: 0 when the microphone runs, otherwise the failure. A
 * microphone device error arrives as onTalkRes(-1).
 */
public abstract class TalkResultListener implements MeetingSDK.AudioDevicesErrorListener {

    public abstract void onTalkRes(int resCode);

    @Override
    public void onError() {
        onTalkRes(-1);
    }
}
