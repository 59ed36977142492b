package unnamed;

/**
 * Calendar id and enabled pair; defaults are zero and false.
 */
public class FindModifyCalendarResult {
	public long calendarId;
	public boolean enabled;
}
