/*
 * Holds a calendar event's members, location, reminder, begin time and end time, all as strings.
 */
package unnamed;

public class CalendarDetailInfo {
    public String members;
    public String location;
    public String remind;
    public String beginTime;
    public String endTime;
}
