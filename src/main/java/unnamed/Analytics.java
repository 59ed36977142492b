/*
 * Holds one event tracker built by the factory passed to init. Activity start and stop are
 * forwarded to that tracker on the shared analysis thread, so tracker calls leave the caller's
 * thread and keep their posting order.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public class Analytics {
    final EventTracker tracker;
    private final AnalyseThread analyseThread;
    private static Analytics instance;

    private Analytics(Context context, TrackerFactory trackerFactory) {
        tracker = trackerFactory.createTracker(context);
        analyseThread = AnalyseThread.getInstance();
    }

    /**
     * Each call builds a new instance with a new tracker and replaces the old one.
     */
    public static synchronized void init(Context context, TrackerFactory trackerFactory) {
        instance = new Analytics(context, trackerFactory);
    }

    /**
     * Throws until init has run at least once.
     */
    public static Analytics getInstance() {
        if(instance == null) {
            throw new IllegalStateException("Must call init before getInstance");
        }
        return instance;
    }

    public EventTracker getTracker() {
        return tracker;
    }

    public void trackActivityStart(final Activity activity) {
        analyseThread.post(new Runnable() {
            public void run() {
                tracker.onActivityStart(activity);
            }
        });
    }

    public void trackActivityEnd(final Activity activity) {
        analyseThread.post(new Runnable() {
            public void run() {
                tracker.onActivityStop(activity);
            }
        });
    }
}
