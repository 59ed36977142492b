/*
 * Group id that MucController.saveRoom passes to sdkManager.addGroupToList.
 */
package unnamed;

public class SaveRoomRequest {
    public long groupId;

}
