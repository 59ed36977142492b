/*
 * Runs posted Runnables one at a time on a single background HandlerThread, shared through a
 * lazily created singleton. post and postDelayed report each task to the ThreadGuard. When the
 * Handler refuses a task, they tear the thread down and start a fresh one, and the refused task is
 * not posted again. release quits the looper and waits for the thread to end before clearing the
 * singleton.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ProtoWorker {
    private static ProtoWorker instance = null;

    private HandlerThread thread = null;
    private Looper looper = null;
    private Handler handler = null;

    private ThreadGuard guard = new ThreadGuard("ProtoWorker");

    private ProtoWorker() {
        startThread();
    }

    public static ProtoWorker getInstance() {
        if (instance == null) {
            instance = new ProtoWorker();
        }

        return instance;
    }

    public void post(Runnable task) {
        guard.onPost();
        // Handler.post returns false when the looper is quitting.
        if (!handler.post(task)) {
            ProtoLog.error("ProtoWorker.post, failed!!!.");
            release();
            startThread();
        }
    }

    public void postDelayed(Runnable task, long delay) {
        guard.onPost();
        if (!handler.postDelayed(task, delay)) {
            ProtoLog.error("ProtoWorker.post, failed!!!, delay=" + delay);
            release();
            startThread();
        }
    }

    public void removeCallbacks(Runnable task) {
        handler.removeCallbacks(task);
        guard.onRemove();
    }

    public void release() {
        ProtoLog.info("ProtoWorker.release.");
        guard.reset();
        if (looper == null || thread == null || handler == null)
            return;

        looper.quit();

        int i = 0;
        // Polls at most 100 times, 20 ms apart, about 2 seconds in all; the fields are cleared
        // even if the thread is still alive.
        for (i = 0; i < 100; i++) {
            if (thread.isAlive() == false) {
                ProtoLog.info("ProtoWorker.release, stopped at i=" + i);
                break;
            }
            sleep(20);
        }

        instance = null;
        thread = null;
        looper = null;
        handler = null;
        ProtoLog.info("ProtoWorker.release, done.");
    }

    private void startThread() {
        guard.reset();
        thread = new HandlerThread("ProtoWorker");
        thread.start();

        // getLooper blocks until the new thread has prepared its looper, so the handler is ready
        // when startThread returns.
        looper = thread.getLooper();
        handler = new WorkerHandler(guard, looper);
     }

    private void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
        }
    }
}
