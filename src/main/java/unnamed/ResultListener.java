package unnamed;

/**
 * Receives a MeetingMessage, with the same signature as ChatEventListener.onResult.
 */
public interface ResultListener {

  void onResult(MeetingMessage meetingMessage);
}
