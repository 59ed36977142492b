package unnamed;

/**
 * Receives the result of a Task on the executor's thread.
 */
public interface TaskCallback<T> {

    void onResult(T result);
}
