/*
 * Runs posted work on one shared background thread at maximum priority. The thread starts with the
 * singleton and its handler is made on first post, so jobs run one at a time in posting order.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

public class AnalyseThread {
    private final HandlerThread thread;
    private Handler handler;
    private static final AnalyseThread INSTANCE = new AnalyseThread();

    public static AnalyseThread getInstance() {
        return INSTANCE;
    }

    private AnalyseThread() {
        thread = new HandlerThread("analyse", Thread.MAX_PRIORITY);
        thread.start();
    }

    private synchronized Handler getHandler() {
        if(handler == null) {
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public synchronized void post(Runnable runnable) {
        getHandler().post(runnable);
    }
}
