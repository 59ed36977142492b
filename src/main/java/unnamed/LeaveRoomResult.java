package unnamed;

/**
 * Posted from MucController.onMembersRemoved, the members removed, where only code 1 means ERROR.
 */
public class LeaveRoomResult extends BaseResult {
    public long groupId;
}
