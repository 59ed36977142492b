package unnamed;

/**
 * Result of a roster item operation; the item is null on the callback error paths.
 */
public class RosterItemResultEvent extends BaseResult {
    public RosterItemResultEvent(ResultStatus status, ContactItem item) {
        this.status = status;
        this.item = item;
    }
    public ContactItem item;
}
