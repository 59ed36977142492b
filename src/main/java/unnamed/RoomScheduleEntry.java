package unnamed;

public class RoomScheduleEntry {
    public String roomName;
    public String roomId;
    public int startTime;
    public int endTime;
}
