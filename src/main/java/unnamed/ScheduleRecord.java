/*
 * Flat schedule fields; unlike CalendarEvent, calendarId here is a String and no change list is
 * kept.
 */
package unnamed;

public class ScheduleRecord {
    public String name;
    public long startDate;
    public long endDate;
    public String location;
    public int status;
    public long creatorId;
    public String trigger;
    public String description;
    public String attendees;
    public String calendarId;
    public boolean canceled;
}
