package unnamed;

/**
 * Schedule plus title, location and description text; all start null.
 */
public class ScheduleDetails {
    public ChatType schedule;
    public String title;
    public String location;
    public String description;
}
