package unnamed;

/**
 * Increment and decrement take the same long and int arguments.
 */
public interface SubscribeResultListener {

  void onIncrement(long upLoad, int commonCode);

  void onDecrement(long upLoad, int commonCode);
}
