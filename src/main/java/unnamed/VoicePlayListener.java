package unnamed;

/**
 * Only onPlayError returns a value, and the other two only notify.
 */
public interface VoicePlayListener {

  void onPlayStart(String msgUuid, ChatType type, MessageState messageState);

  boolean onPlayError(String msgUuid, ChatType type, int what, int extra, MessageState messageState);

  void onPlayCompletion(String msgUuid, ChatType type, MessageState messageState);
}
