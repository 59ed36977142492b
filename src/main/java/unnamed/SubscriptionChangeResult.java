/*
 * Outcome of one subscribe or unsubscribe for a uid.
 */
package unnamed;

public class SubscriptionChangeResult extends BaseResult {
    public long uid;
    public boolean subscribe;
}
