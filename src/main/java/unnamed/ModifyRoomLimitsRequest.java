package unnamed;

/**
 * limitKey and enabled are passed to setGroupSetting along with groupId.
 */
public class ModifyRoomLimitsRequest {
    public long groupId;
    public String limitKey;
    public boolean enabled;
}
