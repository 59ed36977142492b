package unnamed;

/**
 * Asks CalendarEventHandler whether a calendar message was already saved to the device calendar
 * (by calendarId, else by the message's uuid in msgId). The fields come back in the
 * OperationResult so that the schedule can be saved from it.
 */
public class CalendarQuery {
    public long calendarId;
    public String msgId;
    public String name;
    public String location;
    public long startDate;
    public long endDate;
    /**
     * The reminder in minutes, -1 for none.
     */
    public int remind;
    public String description;
    public String trigger;
    public String participant;
}
