package unnamed;

/**
 * Data for seizing a room: user, room id, title, start and end.
 */
public class SeizeRoomRequest {
    public long endTime;
    public String title;
    public long roomId;
    public long startTime;
    public String userId;
}
