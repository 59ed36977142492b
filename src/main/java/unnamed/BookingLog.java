package unnamed;

public class BookingLog {
    public long entryId;
    public String userName;
    public long startTime;
    public long endTime;
    public String roomId;
}
