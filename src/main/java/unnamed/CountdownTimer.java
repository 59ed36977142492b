package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts the periods of the dynamic password on the main thread: ticks at the given interval, and
 * tells of each new period, the first one at start.
 */
public class CountdownTimer {
    private final TimeProvider timeProvider;
    private final DataProvider dataProvider;
    private final long intervalMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountdownListener listener;
    private long period = -1;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long seconds = timeProvider.currentTimeMillis() / 1000L;
            long periodSeconds = dataProvider.getPeriodSeconds();
            long current = seconds / periodSeconds;
            if (current != period) {
                period = current;
                listener.onFinish();
            }
            listener.onTick(seconds % periodSeconds);
            handler.postDelayed(this, intervalMillis);
        }
    };

    public CountdownTimer(TimeProvider timeProvider, DataProvider dataProvider, long intervalMillis) {
        this.timeProvider = timeProvider;
        this.dataProvider = dataProvider;
        this.intervalMillis = intervalMillis;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void start() {
        running = true;
        period = -1;
        handler.post(tick);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
