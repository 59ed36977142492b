/*
 * Group id and member ids that MucController.deleteParticipant passes to removeGroupMembers.
 */
package unnamed;

import java.util.Set;

public class DeleteParticipantRequest {
    public long groupId;
    public Set<Long> memberIds;
}
