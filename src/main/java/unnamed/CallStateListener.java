package unnamed;

/**
 * Phone call states as MeetingSdkManager passes them on: a call ringing, a call taken, and back
 * to idle.
 */
public interface CallStateListener {
    void notifyPhoneRinging();

    void notifyPhoneOffhook();

    void notifyPhoneIdle();
}
