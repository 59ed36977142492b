package com.meituan.android.common.locate.locator;

import android.location.Location;

import com.meituan.android.common.locate.Locator;
import com.meituan.android.common.locate.util.LogUtils;

/**
 * Common part of the locators: start and stop run the subclass hooks once each, fixes go to the
 * listener through notifyLocatorMsg.
 */
public abstract class AbstractLocator implements Locator {
    private LocationListener listener;
    private boolean instantStrategy;
    private boolean started;
    protected long gpsMinTime = 5000;
    protected float gpsMinDistance = 10;

    /**
     * Returns the locator's type, the same number it puts in the "type" extra of its fixes.
     */
    protected abstract int onStart();

    protected abstract void onStop();

    @Override
    public void setListener(LocationListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        if (!started) {
            started = true;
            LogUtils.d(getClass().getSimpleName() + " start type " + onStart());
        }
    }

    @Override
    public void stop() {
        if (started) {
            started = false;
            onStop();
        }
    }

    public void setInstantStrategy(boolean instant) {
        this.instantStrategy = instant;
    }

    @Override
    public boolean isIstantStrategy() {
        return instantStrategy;
    }

    @Override
    public void setGpsMinTime(long minTime) {
        this.gpsMinTime = minTime;
    }

    @Override
    public void setGpsMinDistance(float minDistance) {
        this.gpsMinDistance = minDistance;
    }

    protected void notifyLocatorMsg(Location location) {
        LocationListener l = listener;
        if (l != null && location != null) {
            l.onLocationGot(location);
        }
    }
}
