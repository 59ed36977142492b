package unnamed;

/**
 * Outcome for a uid; isAdd is true from onUpdated and false from onRemoved.
 */
public class SubscriptionResultEvent extends BaseResult {
    public long uid;
    public boolean isAdd;
}
