package unnamed;

/**
 * Receives a MeetingMessage, with the same signature as MeetingEventListener.onResult.
 */
public interface ResultListener {

  void onResult(MeetingMessage meetingMessage);
}
