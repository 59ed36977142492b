package com.sankuai.xmpp;

import android.location.Location;
import android.support.v4.content.Loader;

import com.sankuai.xmpp.utils.DxLogger2;

/**
 * Acts only while no locationInfo exists, so later loader results are ignored once a fix has been
 * handled. A null location fails immediately through onLocateFailed.
 */
class LocationMapActivity$2 implements Loader.OnLoadCompleteListener<Location> {
    final LocationMapActivity activity;

    LocationMapActivity$2(LocationMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadComplete(Loader<Location> loader, Location location) {
        DxLogger2.logForObject(this, "onLoadComplete data : " + location + ", mLocationInfo : " + activity.locationInfo);
        if (activity.locationInfo == null) {
            if (location != null) {
                new Thread(new LocationMapActivity$2$1(this, location, location)).start();
            } else {
                activity.onLocateFailed();
            }
        }
    }
}
