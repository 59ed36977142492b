package unnamed;

/**
 * Tracks nothing: stands in for StatisticsTracker on SDK levels it does not support.
 */
public class EmptyTracker extends StatisticsTracker {

    @Override
    public void onResumed(Object page) {
    }

    @Override
    public void onPaused(Object page) {
    }

    @Override
    public void trackEvent(Object page, String event, String value) {
    }

    @Override
    public void trackEvent(Object page, String event, EventParams extra) {
    }

    @Override
    public void clear() {
    }
}
