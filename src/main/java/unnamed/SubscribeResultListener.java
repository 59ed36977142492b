package unnamed;

/**
 * The follow and unfollow results take the same long and int arguments.
 */
public interface SubscribeResultListener {

  void onSubscribeResult(long pubId, int status);

  void onUnsubscribeResult(long pubId, int status);
}
