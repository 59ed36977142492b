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

    @Override
    protected void enqueue(Runnable delivery) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            mainHandler.post(delivery);
        }
    }
}
