package unnamed;

/**
 * Pairs a ChatType with free text; both fields start null.
 */
public class ScheduleText {
	public ChatType schedule;
	public String text;
}
