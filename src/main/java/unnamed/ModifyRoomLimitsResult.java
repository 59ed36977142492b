package unnamed;

/**
 * Posted from MucController.onSettingChanged: value carries key k, and enabled carries v.
 */
public class ModifyRoomLimitsResult extends BaseResult {
    public long groupId;
    public String value;
    public boolean enabled;
}
