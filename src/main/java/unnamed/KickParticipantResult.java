package unnamed;

/**
 * Outcome of removing members from the group groupId.
 */
public class KickParticipantResult extends BaseResult {
    public long groupId;
}
