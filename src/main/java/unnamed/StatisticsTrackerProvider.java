/*
 * Hands out one shared StatisticsTracker, created on first use. Each call replaces it with an
 * EmptyTracker when Build.VERSION.SDK_INT is below the current tracker's own SDK level.
 */
package unnamed;

import android.os.Build;

public class StatisticsTrackerProvider {
    private static StatisticsTracker instance;

    public static StatisticsTracker getInstance() {
        if (instance == null) {
            instance = new StatisticsTracker();
        }
        if (Build.VERSION.SDK_INT < instance.getSdkLevel()) {
            instance = new EmptyTracker();
        }
        return instance;
    }
}
