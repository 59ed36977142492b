/*
 * Serializable room listing with area, capacity, description, device value and the room's free
 * time slots; ids are strings.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomListItem implements Serializable {
    public String areaId;
    public String areaName;
    public String roomId;
    public String roomName;
    public int capacity;
    public String description;
    public ArrayList<TimeSlot> freeTimeList;
    public String sortKey;
    public int device;
}
