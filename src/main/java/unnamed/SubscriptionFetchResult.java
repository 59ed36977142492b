/*
 * Posted after a subscription list fetch, carrying only its status.
 */
package unnamed;

public class SubscriptionFetchResult extends BaseResult {
    public SubscriptionFetchResult(ResultStatus status) {
        this.status = status;
    }
}
