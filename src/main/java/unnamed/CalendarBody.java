/*
 * Message body for a calendar entry: id, start and end times, and descriptive strings.
 */
package unnamed;

public class CalendarBody implements MessageBody2 {
    public long calendarId;
    public long dtstart;
    public long dtend;
    public String summary;
    public String trigger;
    public String location;
    public String participant;
    public String remark;
}
