/*
 * Answer to GetParticipantListRequest; members is null unless getParticipantList's scan matched.
 */
package unnamed;

import java.util.List;

public class ParticipantListResult {
    public long groupId;
    public List<ChatMember> members;
}
