package unnamed;

/**
 * Outcome of keeping the group groupId permanently in the contact list.
 */
public class SaveRoomResult extends BaseResult {
    public long groupId;
}
