package unnamed;

import android.util.Pair;

import java.util.Date;

/**
 * Filters for a room list lookup: date, user, building, equip string, start time, borrow id.
 */
public class FindRoomListRequest {
    public Date date;
    public String userId;
    public String buildingId;
    public String equip;
    public long startTime;
    public String borrowId;

    /**
     * The bounds are boxed Integers, so either one can be null.
     */
    public Pair<Integer, Integer> capacityRange;
}
