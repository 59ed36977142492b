/*
 * Runs Runnables on one background HandlerThread at minimum priority, owned by a singleton that
 * getInstance creates on first use. Each post notifies the shared ThreadGuard, then queues work on
 * a WorkerHandler bound to the thread's Looper; a refused post makes the worker release and
 * restart its thread. release quits the Looper, waits a bounded time and clears the thread,
 * Looper, Handler and singleton.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class LowPriorityWorker {

    private static LowPriorityWorker instance = null;

    private HandlerThread thread = null;
    private Looper looper = null;
    private Handler handler = null;

    private ThreadGuard monitor = new ThreadGuard("ProtoLPWorker");

    private LowPriorityWorker() {
        startThread();
    }

    public static LowPriorityWorker getInstance() {
        if (instance == null) {
            instance = new LowPriorityWorker();
        }
        return instance;
    }

    public void post(Runnable r) {
        monitor.onPost();
        if (!handler.post(r)) {
            ProtoLog.error("ProtoLPWorker.post, failed!!!.");
            release();
            startThread();
        }
    }

    public void postDelayed(Runnable r, int delay) {
        monitor.onPost();
        if (!handler.postDelayed(r, delay)) {
            ProtoLog.error("ProtoLPWorker.post, failed!!!, delay=" + delay);
            release();
            startThread();
        }
    }

    public void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
        monitor.onRemove();
    }

    public void release() {
        ProtoLog.info("ProtoLPWorker.release.");
        monitor.reset();

        // Already released or never started: only the guard reset above runs, and a second release
        // just returns here.
        if (looper == null || thread == null || handler == null) {
            return;
        }

        looper.quit();
        // Polls at most 100 times with 20 ms sleeps, roughly 2 seconds, before clearing the fields
        // whether or not the thread has ended.
        for (int i = 0; i < 100; ++i) {
            if (!thread.isAlive()) {
                ProtoLog.info("ProtoLPWorker.release, stopped at i=" + i);
                break;
            }
            sleep(20);
        }

        instance = null;
        thread = null;
        looper = null;
        handler = null;
        ProtoLog.info("ProtoLPWorker.release, done.");
    }

    private void startThread() {
        monitor.reset();
        thread = new HandlerThread("ProtoLPWorker");
        thread.start();
        looper = thread.getLooper();
        handler = new WorkerHandler(monitor, looper);
        thread.setPriority(Thread.MIN_PRIORITY);
    }

    private void sleep(int val) {
        try {
            Thread.sleep(val);
        } catch (Exception e) {}
    }

}
