package unnamed;

import android.os.Build;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Records page views (from resume to pause, with the time shown) and the user's clicks on a page
 * as analytics events.
 */
public class StatisticsTracker {
    private final Map<String, Long> shownSince = new HashMap<String, Long>();

    /**
     * StatisticsTrackerProvider uses EmptyTracker below this SDK level.
     */
    public int getSdkLevel() {
        return Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public void onResumed(Object page) {
        synchronized (shownSince) {
            shownSince.put(pageName(page), SystemClock.elapsedRealtime());
        }
    }

    public void onPaused(Object page) {
        String name = pageName(page);
        Long since;
        synchronized (shownSince) {
            since = shownSince.remove(name);
        }
        if (since != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("page", name);
            params.put("duration", SystemClock.elapsedRealtime() - since);
            record("pv", params);
        }
    }

    public void logEvent(Object page, String event) {
        trackEvent(page, event, (String) null);
    }

    public void logEvent(Object page, String event, String value) {
        trackEvent(page, event, value);
    }

    public void trackEvent(Object page, String event) {
        trackEvent(page, event, (String) null);
    }

    public void trackEvent(Object page, String event, String value) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", pageName(page));
        if (value != null) {
            params.put("value", value);
        }
        record(event, params);
    }

    public void trackEvent(Object page, String event, EventParams extra) {
        Map<String, Object> params = new HashMap<String, Object>(extra.values);
        params.put("page", pageName(page));
        record(event, params);
    }

    public void trackClick(Object page, String event) {
        trackEvent(page, event, (String) null);
    }

    public void report(Object page, String event) {
        trackEvent(page, event, (String) null);
    }

    public void report(Object page, String event, String value) {
        trackEvent(page, event, value);
    }

    public void check(Object page, String event) {
        trackEvent(page, event, (String) null);
    }

    /**
     * Forgets the pages shown, as when the account changes.
     */
    public void clear() {
        synchronized (shownSince) {
            shownSince.clear();
        }
    }

    private static String pageName(Object page) {
        return page instanceof Class ? ((Class<?>) page).getName() : page.getClass().getName();
    }

    private void record(final String event, final Map<String, Object> params) {
        final Analytics analytics = Analytics.getInstance();
        AnalyseThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                analytics.getTracker().track(event, params);
            }
        });
    }
}
