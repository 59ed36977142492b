package unnamed;

/**
 * Posted from MucController.onGroupAddedToList, the group kept in the contact list, with SUCCESS only for code 0.
 */
public class SaveRoomResult extends BaseResult {
    public long groupId;
}
