// Stand-in for com.baidu.location.LocationClient of the Baidu location SDK (not served by any registry).
// It answers getLocation() from the last fix of the system LocationManager (no Baidu servers,
// no coordinate conversion) in the SDK's JSON form.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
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
    }

    /**
     * Asks for one fix; the answer reaches the listeners on the main thread.
     */
    public void getLocation() {
        if (!started) {
            return;
        }
        final String answer = answer(lastFix());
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

    private static String answer(Location location) {
        try {
            JSONObject json = new JSONObject();
            JSONObject result = new JSONObject();
            if (location == null) {
                result.put("error", "62");
                json.put("result", result);
                return json.toString();
            }
            result.put("error", "161");
            JSONObject point = new JSONObject();
            point.put("x", location.getLongitude());
            point.put("y", location.getLatitude());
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
}
