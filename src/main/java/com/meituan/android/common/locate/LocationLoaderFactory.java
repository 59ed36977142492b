package com.meituan.android.common.locate;

import android.content.Context;
import android.location.Location;
import android.support.v4.content.Loader;

public interface LocationLoaderFactory {

    /**
     * instant: the locators keep delivering updates instead of stopping after the first fix.
     */
    enum LoadStrategy {
        instant
    }

    /**
     * Builds a loader that delivers Location results for the given strategy.
     */
    public Loader<Location> createLocationLoader(Context context, LoadStrategy strategy);

    /**
     * Same, plus a load configuration.
     */
    public Loader<Location> createLocationLoader(Context context, LoadStrategy strategy, LoadConfig loadConfig);
}
