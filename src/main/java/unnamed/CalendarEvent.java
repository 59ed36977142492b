/*
 * A plain record of one calendar entry. ScheduleDetailHandler fills every field except changes,
 * which starts as an empty list rather than null.
 */
package unnamed;

import java.util.ArrayList;

public class CalendarEvent {
    public long id;
    public long creator;
    public String name;
    public String trigger;
    public long startDate;
    public long endDate;
    public String description;
    public String location;
    public String attendees;
    public boolean canceled;
    public ArrayList<ChangeGroup> changes = new ArrayList<ChangeGroup>();
}
