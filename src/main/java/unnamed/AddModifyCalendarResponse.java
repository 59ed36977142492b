package unnamed;

/**
 * Posted by CalendarEventHandler once a schedule was written to the device calendar.
 */
public class AddModifyCalendarResponse {
}
