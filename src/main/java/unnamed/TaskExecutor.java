/*
 * Wraps each task and its callback in a TaskRunnable and runs them on one worker thread, in the
 * order execute was called.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void execute(Task task, TaskCallback callback) {
        executor.execute(new TaskRunnable(this, task, callback));
    }

}
