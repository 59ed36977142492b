package unnamed;

import java.util.ArrayList;
import java.util.Date;

public class RoomListRequest extends BaseResult {
    public Date date;
    public ArrayList<RoomListItem> rooms;
    public boolean hasMore;
    public int page;

    public RoomListRequest(ResultStatus resultStatus) {
        status = resultStatus;
    }
}
