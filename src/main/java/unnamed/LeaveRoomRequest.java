/*
 * Group id that MucController.leaveRoom passes to sdkManager.exitGroup.
 */
package unnamed;

public class LeaveRoomRequest {
    public long groupId;
}
