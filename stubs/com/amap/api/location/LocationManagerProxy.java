// Stand-in for com.amap.api.location.LocationManagerProxy of the old AMap location SDK, which the
// served AMap location 4.7.0 no longer holds. Updates come from the system LocationManager and reach
// the listener as AMapLocation ("lbs" is the network provider).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
    private final LocationManager locationManager;
    private final Map<AMapLocationListener, LocationListener> bridges = new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public synchronized void requestLocationUpdates(String provider, long minTime, float minDistance,
                                                    final AMapLocationListener listener) {
        String system = "gps".equals(provider) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        LocationListener bridge = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String p) {
            }

            @Override
            public void onProviderDisabled(String p) {
            }
        };
        removeUpdates(listener);
        bridges.put(listener, bridge);
        locationManager.requestLocationUpdates(system, minTime, minDistance, bridge, Looper.getMainLooper());
    }

    public synchronized void removeUpdates(AMapLocationListener listener) {
        LocationListener bridge = bridges.remove(listener);
        if (bridge != null) {
            locationManager.removeUpdates(bridge);
        }
    }

    public synchronized void destory() {
        for (LocationListener bridge : bridges.values()) {
            locationManager.removeUpdates(bridge);
        }
        bridges.clear();
    }
}
