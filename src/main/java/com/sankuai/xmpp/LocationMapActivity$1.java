package com.sankuai.xmpp;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.sankuai.xmpp.message.location.PositionInfo;

/**
 * Runs on the main thread; 1000 and 1001 match locationMessage and timeoutMessage.
 */
class LocationMapActivity$1 extends Handler {
    final LocationMapActivity activity;

    LocationMapActivity$1(LocationMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                // obj is the Location posted by LocationMapActivity$2$1. address may be null if
                // reverse geocoding failed.
                Location location = (Location) msg.obj;
                activity.locationInfo = new PositionInfo();
                activity.locationInfo.setLatitude(location.getLatitude());
                activity.locationInfo.setLongitude(location.getLongitude());
                activity.locationInfo.setName(activity.address);
                if (activity.locationInfo != null && activity.saveButton != null) {
                    activity.saveButton.setEnabled(true);
                }
                // Only picker mode recentres at zoom 15 and drops a marker titled with the
                // address.
                if (activity.mapMode instanceof LocationPickerHelper) {
                    activity.aMap.clear();
                    activity.aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(location.getLatitude(),
                                    location.getLongitude()),
                            15));
                    activity.aMap.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).title(activity.address)).showInfoWindow();
                }
                activity.hideProgress();
                return;
            case 1001:
                // A timeout counts as a failure only when no fix was stored; after a fix it does
                // nothing.
                if (activity.locationInfo == null) {
                    activity.onLocateFailed();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
