package unnamed;

/**
 * Posted from MucController.onMemberAdded, the group taken out of the contact list, with SUCCESS only for code 0.
 */
public class ModifyRoomNameResult extends BaseResult {
    public long groupId;
}
