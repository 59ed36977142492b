package unnamed;

/**
 * Holds one long calendar id, which reads zero until assigned.
 */
public class FindModifyCalendarRequest {
	public long calendarId;
}
