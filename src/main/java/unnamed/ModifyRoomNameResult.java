package unnamed;

/**
 * Posted from onAdd, with SUCCESS only for code 0.
 */
public class ModifyRoomNameResult extends BaseResult {
    public long groupId;
}
