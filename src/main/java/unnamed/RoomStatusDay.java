/*
 * One room's status for one day: its details, booked entries and free periods, both lists of
 * BookEntry.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public final class RoomStatusDay implements Serializable {

    public RoomBookingView roomInfo;
    public List<BookEntry> bookedEntryList;
    public List<BookEntry> freePeriodList;
    public String statusDay;
}
