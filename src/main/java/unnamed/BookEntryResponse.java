/*
 * Response with a list of booking views, plus its own code and message besides rescode.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class BookEntryResponse extends BaseResponse implements Serializable {
    public int code;
    public String message;
    public List<RoomBookingView> bookEntryViews;
}
