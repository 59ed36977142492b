/*
 * Runs one task on the executor's thread and hands the result to the callback on that same thread.
 * A null callback drops the result, and a task that throws skips the callback.
 */
package unnamed;

class TaskRunnable implements Runnable {
    final TaskExecutor owner;
    private final Task task;
    private final TaskCallback callback;

    public TaskRunnable(TaskExecutor owner, Task task, TaskCallback callback) {
        super();

        this.owner = owner;
        this.task = task;
        this.callback = callback;

    }

    @Override
    public void run() {
        Object result = task.call();
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
