package unnamed;

public class PlayVoiceCompletionEvent {
    public String name;
    public ChatType chatType;
    public MessageState reminder;

    /**
     * Keeps all three references exactly as passed, with no null checks.
     */
    public PlayVoiceCompletionEvent(String name, ChatType chatType, MessageState reminder) {
        this.name = name;
        this.chatType = chatType;
        this.reminder = reminder;
    }
}
