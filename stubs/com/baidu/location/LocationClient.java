// Stand-in for com.baidu.location.LocationClient of the Baidu location SDK (not served by any registry).
// It answers getLocation() from the last fix of the system LocationManager (no Baidu servers) in
// the SDK's JSON form, in the coordinates that setCoorType names (wgs84, or gcj02 by the public
// offset formula); in the Background service mode every later fix of the system reaches the
// listeners too, until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<ReceiveListener> listeners = new LinkedHashSet<ReceiveListener>();
    private String coorType = "wgs84";
    private String addrType = "";
    private LocServiceMode serviceMode = LocServiceMode.Immediat;
    private boolean gpsOpen;
    private boolean started;
    private LocationListener updates;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void openGPS() {
        gpsOpen = true;
    }

    public void closeGPS() {
        gpsOpen = false;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setServiceMode(LocServiceMode mode) {
        this.serviceMode = mode;
    }

    public synchronized void addReceiveListener(ReceiveListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
    }

    public synchronized void stop() {
        started = false;
        listeners.clear();
        if (updates != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
            updates = null;
        }
    }

    /**
     * Asks for one fix; the answer reaches the listeners on the main thread.
     */
    public void getLocation() {
        if (!started) {
            return;
        }
        deliver(answer(lastFix()));
        if (serviceMode == LocServiceMode.Background && updates == null) {
            updates = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    deliver(answer(location));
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
            };
            try {
                ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).requestLocationUpdates(
                        gpsOpen ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, 0, 0, updates,
                        Looper.getMainLooper());
            } catch (Exception e) {
                updates = null;
            }
        }
    }

    private void deliver(final String answer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ReceiveListener[] targets;
                synchronized (LocationClient.this) {
                    targets = listeners.toArray(new ReceiveListener[listeners.size()]);
                }
                for (ReceiveListener listener : targets) {
                    listener.onReceive(answer);
                }
            }
        });
    }

    private Location lastFix() {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            String[] providers = gpsOpen
                    ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                    : new String[]{LocationManager.NETWORK_PROVIDER};
            for (String provider : providers) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            return best;
        } catch (Exception e) {
            return null;
        }
    }

    private String answer(Location location) {
        try {
            JSONObject json = new JSONObject();
            JSONObject result = new JSONObject();
            if (location == null) {
                result.put("error", "62");
                json.put("result", result);
                return json.toString();
            }
            result.put("error", "161");
            double[] xy = "gcj02".equals(coorType)
                    ? toGcj02(location.getLongitude(), location.getLatitude())
                    : new double[]{location.getLongitude(), location.getLatitude()};
            JSONObject point = new JSONObject();
            point.put("x", xy[0]);
            point.put("y", xy[1]);
            JSONObject content = new JSONObject();
            content.put("radius", location.getAccuracy());
            content.put("point", point);
            json.put("result", result);
            json.put("content", content);
            return json.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** WGS-84 to GCJ-02 ("mars") by the published offset formula; outside China unchanged. */
    static double[] toGcj02(double lng, double lat) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lng, lat};
        }
        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        double x = lng - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lng + dLng, lat + dLat};
    }
}
