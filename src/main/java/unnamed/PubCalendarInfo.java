package unnamed;

/**
 * The body of a public-account calendar message (type 5), as PPubCalendarInfo carries it.
 */
public class PubCalendarInfo {
    public long dtstart = 0;
    public long dtend = 0;
    public String summary = "";
    public String location = "";
    public String trigger = "";
    public String participant = "";
    public String remark = "";
    public long calendarId = 0;
}
