package unnamed;

import org.json.JSONArray;

/**
 * Asks CalendarEventHandler to add a schedule to the device calendar, or update the event saved
 * for it before: the event's fields, the schedule's change list (newer values win), the
 * reminder in minutes (-1 for none) and an optional time zone.
 */
public class AddModifyCalendarRequest {
    public long calendarId;
    public String eventName;
    public String eventLocation;
    public long startDate;
    public long endDate;
    public String attendees;
    public String eventDescription;
    public JSONArray changes;
    public int remind;
    public String timezone;
}
