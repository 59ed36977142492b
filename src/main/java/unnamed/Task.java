package unnamed;

/**
 * One piece of work run by TaskExecutor; its result goes to the TaskCallback passed with it.
 */
public interface Task {

    Object call();
}
