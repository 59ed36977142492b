package com.sankuai.xmpp.utils;

import android.app.Activity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * One location fix from the AMap location library, handed to the callback on the main thread.
 */
public class LocationHelper {

    public static void requestLocation(Activity activity, final LocationCallback callback) {
        final AMapLocationClient client = new AMapLocationClient(activity.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(true);
        client.setLocationOption(option);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                client.stopLocation();
                callback.onLocation(location);
            }
        });
        client.startLocation();
    }
}
