package unnamed;

public class PlayVoiceCompletionEvent {
    public String name;
    public ChatType schedule;
    public MessageState reminder;

    /**
     * Keeps all three references exactly as passed, with no null checks.
     */
    public PlayVoiceCompletionEvent(String name, ChatType schedule, MessageState reminder) {
        this.name = name;
        this.schedule = schedule;
        this.reminder = reminder;
    }
}
