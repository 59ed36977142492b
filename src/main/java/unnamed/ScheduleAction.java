package unnamed;

/**
 * Pairs a ChatType with a RecordAction; both start null.
 */
public class ScheduleAction {
    public ChatType schedule;
    public RecordAction action;
}
