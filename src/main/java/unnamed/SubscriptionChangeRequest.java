/*
 * Asks for one uid to be subscribed when subscribe is true, and unsubscribed otherwise.
 */
package unnamed;

public class SubscriptionChangeRequest {
    public long uid;
    public boolean subscribe;
}
