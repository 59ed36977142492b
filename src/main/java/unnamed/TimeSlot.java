/*
 * One time span; startTime is a boxed Long and may hold null, unlike endTime.
 */
package unnamed;

import java.io.Serializable;

public class TimeSlot implements Serializable{
    public Long startTime;
    public long endTime;
}
