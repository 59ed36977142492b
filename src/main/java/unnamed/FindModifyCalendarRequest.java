package unnamed;

/**
 * Holds one long duration, which reads zero until assigned.
 */
public class FindModifyCalendarRequest {
	public long duration;
}
