package unnamed;

public class BuildingInfo {
    public String roomName;
    public String roomId;
    public int startTime;
    public int endTime;
}
