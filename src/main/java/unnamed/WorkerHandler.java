package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler of a worker thread that tells its ThreadGuard when each task starts and ends.
 */
public class WorkerHandler extends Handler {
    private final ThreadGuard guard;

    public WorkerHandler(ThreadGuard guard, Looper looper) {
        super(looper);
        this.guard = guard;
    }

    @Override
    public void dispatchMessage(Message msg) {
        guard.onTaskStart();
        try {
            super.dispatchMessage(msg);
        } finally {
            guard.onTaskEnd();
        }
    }
}
