/*
 * Event naming an action applied to a booking entry, with the room id kept as a string.
 */
package unnamed;

public class BookEvent {
    public BookEventType type;
    public String roomId;
    public long entryId;

    public BookEvent(String roomId,long entryId, BookEventType type) {
        this.roomId = roomId;
        this.entryId = entryId;
        this.type = type;
    }
}
