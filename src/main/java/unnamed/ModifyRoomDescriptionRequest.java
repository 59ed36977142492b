/*
 * Group id and text that MucController.modifyRoomDescription sends as the group bulletin.
 */
package unnamed;

public class ModifyRoomDescriptionRequest {
    public long groupId;
    public String description;
}
