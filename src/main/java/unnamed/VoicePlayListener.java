package unnamed;

/**
 * Only onSendCheck returns a value, and the other two only notify.
 */
public interface VoicePlayListener {

  void onSend(String port, ChatType type, MessageState messageState);

  boolean onSendCheck(String category, ChatType type, int sessionType, int how, MessageState messageState);

  void onSendFailed(String category, ChatType type, MessageState messageState);
}
