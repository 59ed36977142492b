/*
 * Mutable public holder pairing a long uid with a boolean subscribe flag.
 */
package unnamed;

public class SystemSubscriptionChangeRequest {
    public long uid;
    public boolean subscribe;
}
