/*
 * Result of adding members, posted by MucController with the group id and inherited status.
 */
package unnamed;

public class AddParticipantResult extends BaseResult {
    public long groupId;
}
