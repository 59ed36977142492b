package com.meituan.android.common.locate.locator;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.meituan.android.common.locate.provider.CacheLocationInfoProvider;
import com.meituan.android.common.locate.reporter.LocationInfoReporter;
import com.meituan.android.common.locate.util.LogUtils;

/**
 * Takes fixes from one provider of the system LocationManager (GPS for the master). GPS fixes
 * are also cached for the network locator, which sends them along with its requests.
 */
public class SystemLocator extends AbstractLocator implements LocationListener {
    private final LocationManager locationManager;
    private final String provider;

    public SystemLocator(LocationManager locationManager, LocationInfoReporter reporter, String provider) {
        this.locationManager = locationManager;
        this.provider = provider;
    }

    @Override
    protected int onStart() {
        try {
            if (locationManager != null && locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, gpsMinTime, gpsMinDistance, this, Looper.getMainLooper());
            }
        } catch (Exception e) {
            LogUtils.log(getClass(), e);
        }
        return 0;
    }

    @Override
    protected void onStop() {
        try {
            locationManager.removeUpdates(this);
        } catch (Exception e) {
            LogUtils.log(getClass(), e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            CacheLocationInfoProvider.setGpsCachedLocation(location);
        }
        Bundle bundle = location.getExtras() == null ? new Bundle() : location.getExtras();
        bundle.putInt("step", 1);
        bundle.putInt("type", 0);
        location.setExtras(bundle);
        notifyLocatorMsg(location);
        if (!isIstantStrategy()) {
            stop();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
