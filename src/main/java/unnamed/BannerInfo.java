package unnamed;

/**
 * Creator and dates are strings here, unlike CalendarEvent's long fields.
 */
public class BannerInfo {
    public int calendarId;
    public String name;
    public String creator;
    public String startDate;
    public String endDate;
    public String location;
    public int status;
}
