package unnamed;

public class SeizeRoomRequest {
    public long entryId;
    public String userName;
    public long startTime;
    public long endTime;
    public String roomId;
}
