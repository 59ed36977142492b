/*
 * Wraps a Baidu LocationClient as a locator. The constructor configures the client, onStart
 * registers this object as the receive listener and requests a fix, and onReceive turns each JSON
 * reply into an Android Location handed to notifyLocatorMsg. When isIstantStrategy() is false, the
 * first usable fix ends the session through stop().
 */
package com.meituan.android.common.locate.locator;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.baidu.location.LocServiceMode;
import com.baidu.location.LocationClient;
import com.baidu.location.ReceiveListener;
import com.meituan.android.common.locate.reporter.LocationInfoReporter;
import com.meituan.android.common.locate.util.LogUtils;

import org.json.JSONObject;

public class BaiduLocator extends AbstractLocator implements ReceiveListener {
    public static final String BAIDU_PROVIDER = "baidu";
    public static final String COOR_TYPE = "gcj02";
    private final LocationClient locationClient;

    public BaiduLocator(LocationInfoReporter reporter, Context context) {
        locationClient = new LocationClient(context);
        locationClient.openGPS();
        locationClient.setCoorType(COOR_TYPE);
        locationClient.setAddrType("country|province|city|district|street|street_number");
        // Immediat is only the default here; onStart can switch the client to Background before
        // starting.
        locationClient.setServiceMode(LocServiceMode.Immediat);
    }

    @Override
    protected int onStart() {
        try {
            // Background mode is chosen exactly when isIstantStrategy() is true.
            if (isIstantStrategy()) {
                locationClient.setServiceMode(LocServiceMode.Background);
            }
            locationClient.addReceiveListener(this);
            locationClient.start();
            locationClient.getLocation();
        } catch (Exception e) {
            LogUtils.d(e.getLocalizedMessage());
            // A failure while starting calls stop(), yet the method still returns 1 below.
            stop();
        }
        return 1;
    }

    @Override
    protected void onStop() {
        try {
            // GPS close and client stop each have their own try block, so a failure in the first
            // does not skip the second.
            locationClient.closeGPS();
        } catch (Exception e) {
            LogUtils.log(this.getClass(), e);
        }
        try {
            locationClient.stop();
        } catch (Exception e) {
            LogUtils.log(this.getClass(), e);
        }
    }

    @Override
    public void onReceive(String resultMsg) {
        try {
            // A null or "InternetException" reply triggers another request instead of parsing.
            if (resultMsg == null || "InternetException".equals(resultMsg)) {
                locationClient.getLocation();
            } else {
                JSONObject json = new JSONObject(resultMsg);
                JSONObject content = json.optJSONObject("content");
                JSONObject status = json.optJSONObject("result");
                // Only replies whose error field equals "161" produce a Location; other codes are
                // dropped. A missing content or point object throws and lands in the catch below.
                if ("161".equals(status.optString("error"))) {
                    double radius = content.optDouble("radius");//获取精度
                    JSONObject point = content.optJSONObject("point");
                    double x = point.optDouble("x");
                    double y = point.optDouble("y");
                    Location location = new Location(BAIDU_PROVIDER);
                    location.setTime(System.currentTimeMillis());
                    location.setAccuracy((float) radius);
                    // The point's y becomes latitude and x becomes longitude, so x=116.4, y=39.9
                    // gives latitude 39.9 and longitude 116.4.
                    location.setLatitude(y);
                    location.setLongitude(x);
                    Bundle bundle = new Bundle();
                    bundle.putString("locationType","mars");
                    bundle.putInt("step", 1);
                    bundle.putInt("type", 1);
                    location.setExtras(bundle);
                    notifyLocatorMsg(location);
                    if (!isIstantStrategy()) {
                        stop();
                    }
                }
            }
        } catch (Exception e) {
            // Parse failures are only logged; no new request is made.
            LogUtils.d(e.getLocalizedMessage());
        }


    }
}
