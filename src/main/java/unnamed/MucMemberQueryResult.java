/*
 * Member-list outcome from onMemberList; members is non-empty whenever status is SUCESS.
 */
package unnamed;

import java.util.List;

public class MucMemberQueryResult {
    public long groupId;
    public List<ChatMember> members;
    public MucMemberQueryStatus status;
}
