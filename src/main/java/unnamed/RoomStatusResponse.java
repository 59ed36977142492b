/*
 * Result listing availability for several rooms, plus a message, extending BaseResult.
 */
package unnamed;

import java.util.ArrayList;

public class RoomStatusResponse extends BaseResult {
    public String message;

    public ArrayList<RoomAvailability> rooms;
}
