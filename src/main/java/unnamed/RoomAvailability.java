/*
 * One room's booked or free state over a period, with times as longs plus an integer-pair range.
 */
package unnamed;

import android.util.Pair;

public class RoomAvailability {
    public String roomId;
    public String roomName;
    public int capacity;
    public String title;
    public long startTime;
    public long endTime;

    public Pair<Integer, Integer> timeRange;

    public int status;
}
