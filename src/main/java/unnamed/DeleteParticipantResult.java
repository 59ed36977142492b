package unnamed;

/**
 * Posted from MucController.onMembersRemoved, the members removed, where only code 1 means ERROR.
 */
public class DeleteParticipantResult extends BaseResult {
    public long groupId;
}
