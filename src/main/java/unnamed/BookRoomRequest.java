/*
 * Plain data holder for booking a room: user, room, title, start and end.
 */
package unnamed;

public class BookRoomRequest {
    public String userId;
    public long roomId;
    public long startTime;
    public String title;
    public long endTime;
}
