package unnamed;

public class EntryRecord {
    public String roomId;
    public String userName;
    public long startTime;
    public long endTime;
    public String title;
}
