package unnamed;

/**
 * Only onPlayError returns a value, and the other two only notify.
 */
public interface VoicePlayListener {

  void onPlayStart(String port, ChatType type, MessageState messageState);

  boolean onPlayError(String category, ChatType type, int sessionType, int how, MessageState messageState);

  void onPlayCompletion(String category, ChatType type, MessageState messageState);
}
