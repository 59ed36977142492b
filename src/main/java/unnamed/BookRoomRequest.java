package unnamed;

public class BookRoomRequest {
    public String title;
    public long startTime;
    public long endTime;
    public String userName;
    public long entryId;
}
