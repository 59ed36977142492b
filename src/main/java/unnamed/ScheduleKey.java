package unnamed;

/**
 * Pairs a ChatType with a string key; both start null.
 */
public class ScheduleKey {
	public ChatType schedule;
	public String key;
}
