/*
 * Member ids that MucController.createRoom passes to sdkManager.createGroup.
 */
package unnamed;

import java.util.Set;

public class CreateRoomRequest {
    public Set<Long> memberIds;
}
