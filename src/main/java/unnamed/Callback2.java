package unnamed;

/**
 * Receives the result of a Task on the executor's thread.
 */
public interface Callback2<T> {

    void onResult(T result);
}
