package unnamed;

/**
 * Posted from onUpdated, where only code 1 means ERROR.
 */
public class LeaveRoomResult extends BaseResult {
    public long groupId;
}
