/*
 * Group id that MucController.fetchParticipantList passes to fetchGroupMembers, posting nothing
 * itself.
 */
package unnamed;

public class FetchParticipantListRequest {
    public long groupId;
}
