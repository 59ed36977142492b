package unnamed;

/**
 * Asks SubscriptionService to load the user's subscription list from the server into the local
 * table.
 */
public class FetchSubscriptionListRequest {
}
