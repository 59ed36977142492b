/*
 * Has the same three fields as PlayVoiceCompletionEvent, the uuid, ChatType and MessageState, set
 * together by the constructor.
 */
package unnamed;

public class PlayVoicePrepared {
	public String msgUuid;
    public ChatType chatType;
    public MessageState state;

    public PlayVoicePrepared(String msgUuid, ChatType chatType, MessageState state) {
        this.msgUuid = msgUuid;
        this.chatType = chatType;
        this.state = state;
	}
}
