package unnamed;

/**
 * The body of a calendar message (type 5), as PimCalendarInfo carries it.
 */
public class CalendarSendParams {
    public long dtStart = 0;
    public long dtEnd = 0;
    public long calendarId = 0;
    public String summary = "";
    public String location = "";
    public String trigger = "";
    public String participant = "";
    public String remark = "";
}
