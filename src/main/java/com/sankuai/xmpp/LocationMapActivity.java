/*
 * Finds the device's position once and shows it on a map as a PositionInfo with an address.
 * onCreate chooses the mode object from whether the intent carries "position_info", forwards the
 * map view lifecycle and starts a location loader together with a delayed timeout message. The
 * loader result goes to LocationLoadListener, which resolves the address on a worker thread and
 * posts message 1000 to LocationHandler on the main thread. The handler builds locationInfo and,
 * in picker mode, moves the camera and adds a marker. Once locationInfo is set, later loader
 * results are ignored and the timeout message does nothing.
 */
package com.sankuai.xmpp;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.sankuai.xmpp.message.location.PositionInfo;
import com.sankuai.xmpp.utils.DxLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationMapActivity extends BaseActivity implements AMapLocationListener, android.location.LocationListener {
    /**
     * Released in stopLocating from onDestroy, which removes this activity as its listener.
     */
    LocationManagerProxy locationManager = null;
    AMap aMap;
    /**
     * Created by the application's locator with the instant strategy and stopped in onStop.
     */
    private Loader<Location> locationLoader;
    private MapView mapView;
    private ProgressDialog progressDialog;
    /**
     * Stays null until LocationHandler handles message 1000. Its null check is what
     * LocationLoadListener and the timeout case use to see whether a position has already been
     * resolved.
     */
    PositionInfo locationInfo;
    /**
     * LocationHandler switches on the literals 1000 and 1001 rather than these fields, so a change
     * to either value must be made there too.
     */
    private final int locationMessage = 1000;
    private final int timeoutMessage = 1001;
    /**
     * Fixed in onCreate. LocationHandler moves the camera and adds a marker only when this is a
     * LocationPickerHelper.
     */
    ActivityEventListener mapMode;
    /**
     * Not assigned in this class, so every use checks it for null first.
     */
    RelativeLayout saveButton;
    /**
     * Written by ReverseGeocodeTask on its worker thread before it posts message 1000, and read by
     * the handler on the main thread; null when reverse geocoding fails.
     */
    String address;
    /**
     * Created while the activity is constructed on the main thread, so its messages are handled on
     * the main looper.
     */
    Handler handler = new LocationHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("position_info")) {
            mapMode = new LocationMapPresenter(this, getIntent());
        } else {
            mapMode = new LocationPickerHelper(this);
        }
        // mapMode.onPause runs before the layout is set and onFinish right after it, and both run
        // before the map view is looked up.
        mapMode.onPause();
        setContentView(R.layout.location_map_layout);
        mapMode.onFinish();
        locationManager = LocationManagerProxy.getInstance(this);
        mapView = (MapView) findViewById(R.id.amap);
        // The map view must get onCreate with the saved state before initMap calls getMap on it.
        mapView.onCreate(savedInstanceState);
        initMap();
        startLocating();
        // The mode object gets the intent last, after aMap exists and locating has started.
        mapMode.onIntentReceived(getIntent(), savedInstanceState);
    }

    /**
     * Makes a blocking HTTP request, so it must not run on the main thread. For latitude 39.9 and
     * longitude 116.4 the query becomes "coord=39.9,116.4,1". The data fields province, city,
     * district and detail are joined in that order with no separator, so "A", "B" and "D" give
     * "ABD". The result is null when the body is empty or is not valid JSON. It is "" when the
     * body has no "data" object or that object has none of the four keys.
     */
    final String reverseGeocode(Location location) {
        // The system property dx.api.server ("host:port") points it at this machine.
        String api = System.getProperty("dx.api.server");
        String mReverseGeocodeApi = (api != null ? "http://" + api : "http://api.mobile.example")
                + "/locate/v2/rgeo?coord=%s,%s,%s";
        String reverseGeocodeUrl = String.format(mReverseGeocodeApi, location.getLatitude(), location.getLongitude(), "1");
        StringBuilder result = new StringBuilder();
        try {
            URL url = new URL(reverseGeocodeUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Only a 200 response is read; any other code leaves result empty, and the method then
            // returns null.
            if (connection.getResponseCode() == 200) {
                InputStreamReader input = new InputStreamReader(connection.getInputStream());
                BufferedReader reader = new BufferedReader(input);
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                input.close();
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            StringBuilder address = new StringBuilder();
            if (!TextUtils.isEmpty(result.toString())) {
                JSONObject response = new JSONObject(result.toString());
                if (response.has("data")) {
                    JSONObject data = response.getJSONObject("data");
                    if (data.has("province")) {
                        address.append(data.get("province"));
                    }
                    if (data.has("city")) {
                        address.append(data.get("city"));
                    }
                    if (data.has("district")) {
                        address.append(data.get("district"));
                    }
                    if (data.has("detail")) {
                        address.append(data.get("detail"));
                    }
                }
                return address.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Results arrive in LocationLoadListener. The timeout fires after 130000 / 2 = 65000 ms, and
     * LocationHandler counts it as a failure only if locationInfo is still null.
     */
    private void startLocating() {
        showProgress();
        // The cast assumes the application object is a DxApplication, which holds the locator.
        locationLoader = ((DxApplication) getApplication()).locator.createLocationLoader(this, LocationLoaderFactory.LoadStrategy.instant);
        locationLoader.registerListener(0, new LocationLoadListener(this));
        locationLoader.startLoading();
        // gives up locating if no result has arrived by then
        handler.sendEmptyMessageDelayed(timeoutMessage, 130000 / 2);
    }

    private void initMap() {
        // The null guard makes repeated calls harmless. The adapter supplies the marker bubble
        // that shows the address.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setScaleControlsEnabled(true);
            aMap.getUiSettings().setCompassEnabled(true);
            aMap.setInfoWindowAdapter(new AddressInfoWindowAdapter(this));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the loader whenever the activity leaves the screen. The null check covers an
        // onStop that comes before startLocating has assigned the loader.
        if (locationLoader != null) {
            locationLoader.stopLoading();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending timeout and location messages are removed first, so none is handled after the
        // map view is destroyed.
        handler.removeCallbacksAndMessages(null);
        hideProgress();
        mapView.onDestroy();
        stopLocating();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    private void stopLocating() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destory();
        }
    }


    private void showProgress() {
        // One dialog is built and reused. A touch outside it does not cancel it, and its message
        // is set again on each show.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(getString(R.string.location_map_locating));
        progressDialog.show();
    }

    final void hideProgress() {
        // Dismisses only a dialog that exists and is showing, and only while the activity is not
        // finishing.
        if (progressDialog != null && !isFinishing()
                && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reached from a null loader result or from the timeout. Removing the timeout message keeps it
     * from producing a second failure toast after a null result.
     */
    final void onLocateFailed() {
        handler.removeMessages(timeoutMessage);
        hideProgress();
        Toast.makeText(this, R.string.map_locate_failed, Toast.LENGTH_SHORT).show();
        if (saveButton != null)
            saveButton.setEnabled(true);
    }

    private static class LocationHandler extends Handler {
        final LocationMapActivity activity;

        LocationHandler(LocationMapActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message from ReverseGeocodeTask; its obj is the same Location that was geocoded.
                case 1000:
                    // obj is the Location posted by ReverseGeocodeTask. address may be null if
                    // reverse geocoding failed.
                    Location location = (Location) msg.obj;
                    activity.locationInfo = new PositionInfo();
                    activity.locationInfo.setLatitude(location.getLatitude());
                    activity.locationInfo.setLongitude(location.getLongitude());
                    activity.locationInfo.setName(activity.address);
                    if (activity.locationInfo != null && activity.saveButton != null) {
                        activity.saveButton.setEnabled(true);
                    }
                    if (activity.mapMode instanceof LocationPickerHelper) {
                        // Picker mode only: old markers are cleared and the camera zooms to level
                        // 15 on the point. The marker's info window, titled with the address,
                        // shows nothing when the address is null or empty, because
                        // AddressInfoWindowAdapter returns null for an empty title.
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
                    // locationInfo is set only when message 1000 is handled, after geocoding
                    // finishes. A geocoding request still running when the 65000 ms pass therefore
                    // also counts as a failure here.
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

    private static class LocationLoadListener implements Loader.OnLoadCompleteListener<Location> {
        final LocationMapActivity activity;

        LocationLoadListener(LocationMapActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLoadComplete(Loader<Location> loader, Location location) {
            DxLog.logForObject(this, "onLoadComplete data : " + location + ", mLocationInfo : " + activity.locationInfo);
            // After the first resolved position, further loader results are logged and then
            // ignored.
            if (activity.locationInfo == null) {
                if (location != null) {
                    // Geocoding is done on a new thread because reverseGeocode blocks on network
                    // I/O; the same Location is passed as both constructor arguments.
                    new Thread(new ReverseGeocodeTask(this, location, location)).start();
                } else {
                    activity.onLocateFailed();
                }
            }
        }

        /**
         * Runs off the main thread because reverseGeocode blocks. The address is stored before message
         * 1000 is sent, so the handler reads it. Both Location fields get the same object from
         * LocationLoadListener.
         */
        private static class ReverseGeocodeTask implements Runnable {
            final LocationLoadListener listener;
            final Location addressLocation;
            final Location location;

            ReverseGeocodeTask(LocationLoadListener listener, Location addressLocation, Location location) {
                this.listener = listener;
                this.addressLocation = addressLocation;
                this.location = location;
            }

            @Override
            public void run() {
                listener.activity.address = listener.activity.reverseGeocode(addressLocation);
                // When the activity is finishing, the address is still stored but no message is
                // posted.
                if (listener.activity.isFinishing()) {
                    return;
                }
                Message msg = new Message();
                msg.obj = location;
                msg.what = 1000;
                listener.activity.handler.sendMessage(msg);
            }
        }
    }

    private static class AddressInfoWindowAdapter implements AMap.InfoWindowAdapter {
        final LocationMapActivity activity;

        AddressInfoWindowAdapter(LocationMapActivity activity) {
            this.activity = activity;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            if (TextUtils.isEmpty(marker.getTitle())) {
                return null;
            }
            TextView textView = new TextView(activity);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Width is capped at mapbubble_max_width so long addresses wrap inside the bubble.
            textView.setMaxWidth(activity.getResources().getDimensionPixelSize(R.dimen.mapbubble_max_width));
            textView.setText(marker.getTitle());
            return textView;
        }
    }
}
