package unnamed;

/**
 * What a calendar message view shows: title, place, begin and end time, the members (a JSON
 * array) and the reminder text; calendarId and remark come along with the message.
 */
public class CalendarMsgInfo {
    public long calendarId;
    public String title;
    public String location;
    public long beginTime;
    public long endTime;
    public String members;
    public String remind;
    public String remark;
}
