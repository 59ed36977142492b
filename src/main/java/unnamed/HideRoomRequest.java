/*
 * Group id that MucController.hideRoom passes to sdkManager.removeGroupFromList.
 */
package unnamed;

public class HideRoomRequest {
    public long groupId;
}
