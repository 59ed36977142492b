/*
 * A BaseResult that carries the synced event, the requested id and the raw modify JSON text.
 */
package unnamed;

public class EventSyncResult extends BaseResult {
    public long eventId;
    public CalendarEvent event;
    public String modifyJson;
}
