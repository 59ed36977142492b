package unnamed;

public class PlayVoicePrepared {
	public String name;
    public ChatType schedule;
    public MessageState reminder;

    /**
     * Stores all three arguments as passed, with no copying or checks.
     */
    public PlayVoicePrepared(String name, ChatType schedule, MessageState reminder) {
        this.name = name;
        this.schedule = schedule;
        this.reminder = reminder;
	}
}
