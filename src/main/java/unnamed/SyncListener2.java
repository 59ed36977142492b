package unnamed;

/**
 * onCountChanged takes progress as long and total as int, unlike onTextReceived.
 */
public interface SyncListener2 {

  void onTextReceived(int progress, long total, String msg);

  void onCountChanged(long progress, int total);

  void onStart2();

  void onFinish();

  void onRetry();

  void onError();
}
