/*
 * Reports a voice message's uuid, ChatType and MessageState, all set through its only constructor.
 */
package unnamed;

public class PlayVoiceCompletionEvent {
    public String msgUuid;
    public ChatType chatType;
    public MessageState state;

    public PlayVoiceCompletionEvent(String msgUuid, ChatType chatType, MessageState state) {
        this.msgUuid = msgUuid;
        this.chatType = chatType;
        this.state = state;
    }
}
