/*
 * Contract for a single location source: a listener receives each fix, start and stop bracket
 * delivery, and GPS minimum time and distance tune update frequency.
 */
package com.meituan.android.common.locate;

public interface Locator {

    /**
     * Receives each fix a locator produces.
     */
    interface LocationListener {
        void onLocationGot(android.location.Location location);
    }

    void setListener(LocationListener listener);

    void start();

    void stop();

    boolean isIstantStrategy();

    void setGpsMinTime(long minTime);

    void setGpsMinDistance(float minDistance);
}
