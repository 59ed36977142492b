package unnamed;

/**
 * Told by MeetingSdkManager, during a meeting, when a headset connects or goes away, so that the
 * meeting screen can move the sound between speaker and headset.
 */
public interface HeadsetStateListener {
    void notifyHeadsetState(boolean isConnected);
}
