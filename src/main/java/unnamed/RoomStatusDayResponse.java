/*
 * Response wrapping one room's single-day status, with a code and message.
 */
package unnamed;

import java.io.Serializable;

public class RoomStatusDayResponse extends BaseResponse implements Serializable {

    public int code;
    public String message;
    public RoomStatusDay roomStatusSingleDay;
}
