package unnamed;

/**
 * One piece of work run by TaskExecutor; its result goes to the Callback2 passed with it.
 */
public interface Task {

    Object call();
}
