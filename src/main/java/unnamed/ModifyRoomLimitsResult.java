package unnamed;

/**
 * Posted from MucController.onGroupNameChanged, the name change, with SUCCESS only for code 0.
 */
public class ModifyRoomLimitsResult extends BaseResult {
    public long groupId;

}
