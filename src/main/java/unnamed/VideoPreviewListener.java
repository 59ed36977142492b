package unnamed;

import com.sankuai.xm.meetingsdk.MeetingSDK;

/**
 * Told how the local camera preview goes: its frame size once known, or that the camera failed.
 * A camera device error arrives as onRecordVideoFailed(-1, ..).
 */
public abstract class VideoPreviewListener implements MeetingSDK.VideoDevicesErrorListener {

    public abstract void onRecordVideo(int width, int height);

    public abstract void onRecordVideoFailed(int reason, String message);

    @Override
    public void onError() {
        onRecordVideoFailed(-1, "video device error");
    }
}
