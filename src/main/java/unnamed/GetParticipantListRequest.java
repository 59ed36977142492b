/*
 * Group id for MucController.getParticipantList, which answers at once with a
 * ParticipantListResult.
 */
package unnamed;

public class GetParticipantListRequest {
    public long groupId;
}
