package unnamed;

import android.util.Pair;

import java.util.Date;

public class FindRoomListRequest {
    public Date date;
    public String roomId;
    public String roomName;
    public String userName;
    public long entryId;
    public String title;

    public Pair<Integer, Integer> timeRange;
}
