package unnamed;

/**
 * Posted from onMark, with SUCCESS only for code 0.
 */
public class ModifyRoomDescriptionResult extends BaseResult {
    public long groupId;
}
