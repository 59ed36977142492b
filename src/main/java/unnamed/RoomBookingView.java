/*
 * Serializable view combining a room's descriptive fields with one booking entry's fields, status
 * flags and check-in and end links.
 */
package unnamed;

import java.io.Serializable;

public class RoomBookingView implements Serializable {
    public long roomId;
    public String roomName;
    public int capacity;
    public int equip;
    public String description;
    public int areaId;
    public String areaName;
    public String sortKey;

    /**
     * Booking fields follow; roomId above is a long, while RoomListItem and BookEvent keep room
     * ids as strings.
     */
    public long entryId;
    public long startTime;
    public long endTime;
    public String title;
    public long createTime;
    public int status;
    public int isSeize;
    public int endStatus;

    public String checkInUrl;
    public String endEntryUrl;
    public int isNowRestTime;
    public int checkInStatus;
}
