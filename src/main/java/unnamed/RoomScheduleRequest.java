package unnamed;

import java.util.LinkedHashMap;

public class RoomScheduleRequest extends BaseResult {
    public int totalCount;
    public LinkedHashMap<String, RoomScheduleEntry> scheduleMap;
}
