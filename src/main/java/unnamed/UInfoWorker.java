package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The single background thread on which UInfoManager and the portrait upload tasks run their work,
 * in posting order. After release the next post starts a new thread, as for a new account.
 */
public class UInfoWorker {

    private HandlerThread thread;
    private Handler handler;

    public UInfoWorker() {
        start();
    }

    private synchronized Handler start() {
        if (handler == null) {
            thread = new HandlerThread("UInfoWorker");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public void post(Runnable r) {
        start().post(r);
    }

    public void postDelayed(Runnable r, int delay) {
        start().postDelayed(r, delay);
    }

    /**
     * Stops the thread; tasks still queued are dropped.
     */
    public synchronized void release() {
        if (thread != null) {
            thread.quit();
        }
        thread = null;
        handler = null;
    }
}
