package unnamed;

/**
 * Posted from onRecord, where only code 1 means ERROR.
 */
public class DestroyRoomResult extends BaseResult {
    public long groupId;
}
