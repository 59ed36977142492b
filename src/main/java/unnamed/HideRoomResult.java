package unnamed;

/**
 * Posted from MucController.onGroupRemovedFromList, the group taken out of the contact list, with SUCCESS only for code 0.
 */
public class HideRoomResult extends BaseResult {
    public long groupId;
}
