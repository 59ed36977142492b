/*
 * Group id and new name that MucController.modifyRoomName passes to setGroupName.
 */
package unnamed;

public class ModifyRoomNameRequest {
    public long groupId;
    public String name;
}
