/*
 * Request to add members; useRemote selects the HTTP join call with clientTimestamp, and otherwise
 * memberIds go to the SDK.
 */
package unnamed;

import java.util.Set;

public class ParticipantAddRequest {
    public long groupId;
    public String clientTimestamp;
    public Set<Long> memberIds;
    public boolean useRemote;
}
