package unnamed;

/**
 * Posted from onShow, with SUCCESS only for code 0.
 */
public class DeleteParticipantResult extends BaseResult {
    public long groupId;
}
