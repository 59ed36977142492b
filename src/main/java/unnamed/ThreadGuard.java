package unnamed;

/**
 * Watches one worker thread: counts the tasks waiting on it and logs when a task has run too long
 * or the queue has grown too deep, the signs of a stuck worker.
 */
public class ThreadGuard {
    private static final long SLOW_TASK_MS = 5000;
    private static final int DEEP_QUEUE = 100;

    private final String name;
    private int pending = 0;
    private long taskStart = 0;

    public ThreadGuard(String name) {
        this.name = name;
    }

    public synchronized void onPost() {
        pending++;
        if (pending == DEEP_QUEUE) {
            ProtoLog.error(name + " has " + pending + " tasks waiting");
        }
    }

    public synchronized void onRemove() {
        if (pending > 0) {
            pending--;
        }
    }

    synchronized void onTaskStart() {
        taskStart = System.currentTimeMillis();
    }

    synchronized void onTaskEnd() {
        onRemove();
        long took = System.currentTimeMillis() - taskStart;
        if (took > SLOW_TASK_MS) {
            ProtoLog.error(name + " task ran " + took + " ms");
        }
        taskStart = 0;
    }

    public synchronized void reset() {
        pending = 0;
        taskStart = 0;
    }
}
