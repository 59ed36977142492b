package unnamed;

import java.util.ArrayList;
import java.util.Date;

/**
 * BaseResult for one page of room items, with its date and a more-pages flag.
 */
public class RoomListResult extends BaseResult {
    public Date date;
    public ArrayList<RoomListItem> rooms;
    public boolean hasMore;
    public int page;

    public RoomListResult(ResultStatus resultStatus) {
        // Only the inherited status is set; the other fields keep their defaults: null, false and
        // zero.
        status = resultStatus;
    }
}
