package unnamed;

/**
 * Posted from MucController.onMemberRoleChanged, with SUCCESS only for code 0.
 */
public class HideRoomResult extends BaseResult {
    public long groupId;
}
