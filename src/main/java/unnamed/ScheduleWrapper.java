package unnamed;

public class ScheduleWrapper {
	public ChatType schedule;

	/**
	 * Stores the given ChatType reference directly; null is accepted and kept.
	 */
	public ScheduleWrapper(ChatType schedule) {
		this.schedule = schedule;
	}
}
