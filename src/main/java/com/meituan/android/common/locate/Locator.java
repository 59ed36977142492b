package com.meituan.android.common.locate;

public interface Locator {

    void setListener(Locator$LocationListener listener);

    void start();

    void stop();

    boolean isIstantStrategy();

    /**
     * GPS update thresholds: minimum time and distance between updates.
     */
    void setGpsMinTime(long minTime);

    void setGpsMinDistance(float minDistance);
}
