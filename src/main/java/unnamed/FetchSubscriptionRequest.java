package unnamed;

public class FetchSubscriptionRequest {
    public long uid;
    public boolean subscribe;
}
