package unnamed;

public class ScheduleTarget {
	public String name;
    public ChatType schedule;
    public MessageState reminder;

    /**
     * Stores all three arguments as passed, with no copying or checks.
     */
    public ScheduleTarget(String name, ChatType schedule, MessageState reminder) {
        this.name = name;
        this.schedule = schedule;
        this.reminder = reminder;
	}
}
