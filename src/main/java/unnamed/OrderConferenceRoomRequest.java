/*
 * Data for ordering a room: room id, user name, times and title.
 */
package unnamed;

public class OrderConferenceRoomRequest {
    public String roomId;
    public String userName;
    public long startTime;
    public long endTime;
    public String title;
}
