/*
 * Drives LocationMapActivity for one received position, read from the "position_info" intent
 * extra. onPause creates and inits the title bar. onIntentReceived sets the bar's title and right
 * button, then sets up the map's camera, marker and info window, and onFinish releases the bar.
 * The info window, title button and chooser listeners call back into shareLocation and
 * openInMapApp, which read the activity's map and locationInfo.
 */
package com.sankuai.xmpp;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.sankuai.xmpp.message.location.PositionInfo;
import com.sankuai.xmpp.utils.MapApp;
import com.sankuai.xmpp.utils.MapAppUtils;

import java.util.List;

import unnamed.LocationBody;
import unnamed.ActivityTitleBar;

/**
 * Shows a received location on the map and lets the user forward it or open it in a map app.
 */
class LocationMapPresenter implements ActivityEventListener {

	LocationMapPresenter(LocationMapActivity activity, Intent intent) {
        this.activity = activity;
        positionInfo = (PositionInfo) intent.getSerializableExtra("position_info");
    }

    @Override
    public void onPause() {
        // The title bar is created on the first onPause only, and later calls just init it again.
        // onIntentReceived and onFinish use it without a null check, so onPause has to run before
        // them.
        if (mapHelper == null) {
            mapHelper = new ActivityTitleBar(activity);
        }
        mapHelper.init();
    }

    @Override
    public void onFinish() {
        mapHelper.release();
    }

    @Override
    public void onIntentReceived(Intent intent, Bundle savedInstanceState) {
        // 初始化栏
        mapHelper.setTitleText(2131230957);
        mapHelper.setRightText(2131230904);
        mapHelper.setRightClickListener(new ShareClickListener(this));

        // The adapter is installed before the marker is added, so showInfoWindow below builds the
        // window through InfoWindowAdapter.
        activity.aMap.clear();
        activity.aMap.setInfoWindowAdapter(new InfoWindowAdapter(this));
        activity.aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(positionInfo.getLatitude(),
                positionInfo.getLongitude()), 15));

        Marker m = activity.aMap.addMarker(new MarkerOptions().position(
                new LatLng(positionInfo.getLatitude(), positionInfo.getLongitude())).title("cccc").snippet("dddd"));
        m.showInfoWindow();
    }

    /**
	 * Forwards the shown location to other peers.
	 */
	final void shareLocation() {
        // The forward screen receives the position as a LocationBody under "content", together
        // with msg_type 9 and the FORWARD action.
        Intent intent = new Intent(activity, SelectPeersActivity.class);
        intent.setAction("com.sankuai.xmpp.FORWARD");
        Bundle bundle = new Bundle();
        LocationBody locationBody = new LocationBody();
        locationBody.setLatitude(positionInfo.getLatitude());
        locationBody.setLongitude(positionInfo.getLongitude());
        locationBody.setName(positionInfo.getName());
        bundle.putSerializable("content", locationBody);
        bundle.putInt("msg_type", 9);
        intent.putExtras(bundle);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.dx_slide_in_from_right, android.R.anim.fade_out);
    }

    /**
	 * Opens the location in an installed map app, asking the user to choose when several are installed.
	 */
	final void openInMapApp(PositionInfo positionInfo) {
        // Three cases: no apps (a null or empty list) shows a toast, one app is launched straight
        // away, and several open a chooser.
        List<MapApp> mapApps = MapAppUtils.getInstalledMapApps(activity.getApplicationContext());
        if (mapApps == null || mapApps.size() <= 0) {
            Toast.makeText(activity, R.string.dx_map_app_not_found, Toast.LENGTH_SHORT).show();
        } else if (mapApps.size() == 1) {
            MapApp mapApp = mapApps.get(0);
            mapApp.launch(activity, activity.locationInfo, positionInfo);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.dx_choose_map_apps);
            // Labels are filled in list order, so with three apps tapping the second item gives
            // which = 1, and AppChooserClickListener launches mapApps.get(1).
            CharSequence[] items = new CharSequence[mapApps.size()];
            int i = 0;
            for (MapApp mapApp : mapApps) {
                items[i++] = mapApp.label;
            }
            builder.setItems(items, new AppChooserClickListener(this, mapApps, positionInfo));
            builder.show();
        }
    }

	final LocationMapActivity activity;

	com.sankuai.xmpp.message.location.PositionInfo positionInfo;

    private ActivityTitleBar mapHelper;
}
