/*
 * Group id that MucController.destroyRoom hands to sdkManager.destroyGroup.
 */
package unnamed;

public class DestroyRoomRequest {
    public long groupId;
}
