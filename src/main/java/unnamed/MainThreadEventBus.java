package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.google.inject.Singleton;

/**
 * The bus of the screens: delivers each event on the main thread, at once when posted there.
 * Controllers post their results here.
 */
@Singleton
public class MainThreadEventBus extends EventBus {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MainThreadEventBus() {
        super("MainThreadEventBus");
    }

    /**
     * An event posted off the main thread reaches the subscribers registered when it is
     * delivered there (a screen that registers in onStart hears the answer to its onCreate's
     * request).
     */
    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadEventBus.super.post(event);
                }
            });
        }
    }

    @Override
    protected void enqueue(Runnable delivery) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            mainHandler.post(delivery);
        }
    }
}
