package com.meituan.android.common.locate.provider;

import android.location.Location;
import android.os.SystemClock;

/**
 * The last GPS fix, kept for the network locator's requests.
 */
public class CacheLocationInfoProvider {
    private static Location gpsCachedLocation;
    private static long gpsCachedAdoptDuration;

    public static synchronized void setGpsCachedLocation(Location location) {
        gpsCachedLocation = location;
        gpsCachedAdoptDuration = SystemClock.elapsedRealtime();
    }

    public static synchronized Location getGpsCachedLocation() {
        return gpsCachedLocation;
    }

    /**
     * Milliseconds since boot at which the cached fix was taken.
     */
    public static synchronized long getGpsCachedAdoptDuration() {
        return gpsCachedAdoptDuration;
    }
}
