package com.meituan.android.common.locate;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.common.locate.locator.AbstractLocator;
import com.meituan.android.common.locate.reporter.LocationInfoReporter;
import com.meituan.android.common.locate.util.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts all its locators when the first listener registers and stops them when the last one
 * leaves. Fixes reach the listeners on the main thread and are recorded by the reporter.
 */
class MasterLocatorImpl implements MasterLocator, Locator.LocationListener {
    private final Context context;
    private final LocationInfoReporter reporter;
    private final List<AbstractLocator> locators = new ArrayList<AbstractLocator>();
    /** listener -> whether it asked for the instant strategy */
    private final Map<Locator.LocationListener, Boolean> listeners = new LinkedHashMap<Locator.LocationListener, Boolean>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean running;
    private boolean runningInstant;

    MasterLocatorImpl(Context context, LocationInfoReporter reporter) {
        this.context = context;
        this.reporter = reporter;
    }

    void addLocator(AbstractLocator locator) {
        locator.setListener(this);
        locators.add(locator);
    }

    @Override
    public synchronized void requestLocationUpdates(Locator.LocationListener listener, boolean instant) {
        listeners.put(listener, instant);
        boolean wantInstant = listeners.containsValue(Boolean.TRUE);
        if (running && runningInstant != wantInstant) {
            stopLocators();
        }
        if (!running) {
            startLocators(wantInstant);
        }
    }

    @Override
    public synchronized void removeUpdates(Locator.LocationListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            stopLocators();
        }
    }

    @Override
    public void onLocationGot(final Location location) {
        if (location == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onLocationGot(location);
                }
            });
            return;
        }
        List<Locator.LocationListener> targets;
        synchronized (this) {
            targets = new ArrayList<Locator.LocationListener>(listeners.keySet());
            // one fix is all a listener without the instant strategy gets
            for (Locator.LocationListener listener : targets) {
                if (!listeners.get(listener)) {
                    listeners.remove(listener);
                }
            }
            if (listeners.isEmpty()) {
                stopLocators();
            }
        }
        try {
            reporter.recordLocation(location);
        } catch (Exception e) {
            LogUtils.log(getClass(), e);
        }
        for (Locator.LocationListener listener : targets) {
            listener.onLocationGot(location);
        }
    }

    private void startLocators(boolean instant) {
        running = true;
        runningInstant = instant;
        for (AbstractLocator locator : locators) {
            try {
                locator.setInstantStrategy(instant);
                locator.start();
            } catch (Exception e) {
                LogUtils.log(locator.getClass(), e);
            }
        }
    }

    private void stopLocators() {
        if (!running) {
            return;
        }
        running = false;
        for (AbstractLocator locator : locators) {
            try {
                locator.stop();
            } catch (Exception e) {
                LogUtils.log(locator.getClass(), e);
            }
        }
    }
}
