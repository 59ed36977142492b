package unnamed;

/**
 * Posted from onLock, with SUCCESS only for code 0.
 */
public class CreateRoomResult extends BaseResult {
    public long groupId;
}
