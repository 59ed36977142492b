/*
 * Identifies a room status query by a long id and a name.
 */
package unnamed;

public class QueryRoomStatusRequest {
    public long id;
    public String name;
}
