/*
 * Holds the long event id that ScheduleDetailHandler sends as cid and uses as the key for its
 * cached version.
 */
package unnamed;

public class EventIdRequest {
    public long eventId;
}
