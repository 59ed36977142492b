package com.meituan.android.common.locate;

/**
 * Runs the registered locators while any listener wants fixes and hands every fix on.
 */
public interface MasterLocator {

    /**
     * instant: keep the locators running and deliver every update; otherwise the listener is
     * dropped after its first fix.
     */
    void requestLocationUpdates(Locator.LocationListener listener, boolean instant);

    void removeUpdates(Locator.LocationListener listener);
}
