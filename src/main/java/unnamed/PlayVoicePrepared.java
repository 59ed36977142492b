package unnamed;

public class PlayVoicePrepared {
	public String name;
    public ChatType chatType;
    public MessageState reminder;

    /**
     * Stores all three arguments as passed, with no copying or checks.
     */
    public PlayVoicePrepared(String name, ChatType chatType, MessageState reminder) {
        this.name = name;
        this.chatType = chatType;
        this.reminder = reminder;
	}
}
