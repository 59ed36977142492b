/*
 * Group settings posted by onSettingsLoaded, only for code 0 and a non-empty map.
 */
package unnamed;

import java.util.HashMap;

public class RoomLimitsResult {
    public long groupId;
    public HashMap<String, Boolean> limits;
}
