/*
 * Serializable details of one booking: its title and times together with room, area, booker and
 * department fields.
 */
package unnamed;

import java.io.Serializable;

public final class BookEntryDetail implements Serializable {
    public String title;
    public String userId;
    public int capacity;
    public String areaName;
    public String firstDeptName;
    public String userName;
    public long startTime;
    public long endTime;
    public String userCode;
    public String roomName;
    public int equip;
}
