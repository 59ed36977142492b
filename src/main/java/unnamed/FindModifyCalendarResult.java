package unnamed;

/**
 * Interval and enabled pair; defaults are zero and false.
 */
public class FindModifyCalendarResult {
	public long interval;
	public boolean enabled;
}
