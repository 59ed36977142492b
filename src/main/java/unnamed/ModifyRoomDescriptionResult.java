package unnamed;

/**
 * Posted from MucController.onGroupDescriptionChanged, the description change, with SUCCESS only for code 0.
 */
public class ModifyRoomDescriptionResult extends BaseResult {
    public long groupId;
}
