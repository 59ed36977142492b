package unnamed;

/**
 * Posted from onHide, with SUCCESS only for code 0.
 */
public class ModifyRoomLimitsResult extends BaseResult {
    public long groupId;

}
