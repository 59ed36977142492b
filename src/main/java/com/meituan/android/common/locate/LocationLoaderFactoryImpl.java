package com.meituan.android.common.locate;

import android.content.Context;
import android.location.Location;
import android.support.v4.content.Loader;

/**
 * Builds loaders that take their fixes from the application's master locator.
 */
public class LocationLoaderFactoryImpl implements LocationLoaderFactory {
    private final MasterLocator masterLocator;

    public LocationLoaderFactoryImpl(MasterLocator masterLocator) {
        this.masterLocator = masterLocator;
    }

    @Override
    public Loader<Location> createLocationLoader(Context context, LoadStrategy strategy) {
        return createLocationLoader(context, strategy, null);
    }

    @Override
    public Loader<Location> createLocationLoader(Context context, LoadStrategy strategy, LoadConfig loadConfig) {
        return new LocationLoader(context, masterLocator, strategy == LoadStrategy.instant);
    }

    /**
     * Listens to the master locator between startLoading and stopLoading.
     */
    private static class LocationLoader extends Loader<Location> implements Locator.LocationListener {
        private final MasterLocator masterLocator;
        private final boolean instant;

        LocationLoader(Context context, MasterLocator masterLocator, boolean instant) {
            super(context);
            this.masterLocator = masterLocator;
            this.instant = instant;
        }

        @Override
        protected void onStartLoading() {
            masterLocator.requestLocationUpdates(this, instant);
        }

        @Override
        protected void onStopLoading() {
            masterLocator.removeUpdates(this);
        }

        @Override
        protected void onReset() {
            masterLocator.removeUpdates(this);
        }

        @Override
        public void onLocationGot(Location location) {
            if (isStarted()) {
                deliverResult(location);
            }
        }
    }
}
