package unnamed;

/**
 * Posted from MucController.onGroupExited, the group left, with SUCCESS only for code 0.
 */
public class LeaveRoomResult extends BaseResult {
    public long groupId;
}
