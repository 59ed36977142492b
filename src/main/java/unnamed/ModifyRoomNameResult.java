package unnamed;

/**
 * Posted from MucController.onMemberAdded, with SUCCESS only for code 0; nothing reaches that callback
 * (ImClient.notifyGroupInfoChange has no caller).
 */
public class ModifyRoomNameResult extends BaseResult {
    public long groupId;
}
