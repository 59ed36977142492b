package unnamed;

/**
 * Posted from MucController.onGroupNameChanged, the name change, with SUCCESS only for code 0.
 */
public class SaveRoomNameResult extends BaseResult {
    public long groupId;

}
