package unnamed;

/**
 * Single ChatType reference holder, null until a caller assigns it.
 */
public class ScheduleRef {
    public ChatType schedule;
}
