package unnamed;

/**
 * Posted from MucController.onGroupCreated, for a created or a dissolved group, where only code 1 means ERROR.
 */
public class DestroyRoomResult extends BaseResult {
    public long groupId;
}
