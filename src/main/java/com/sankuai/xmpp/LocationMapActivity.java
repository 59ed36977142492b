package com.sankuai.xmpp;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.sankuai.xmpp.message.location.PositionInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen that locates the device once through the application's location loader; mapMode
 * either shows a received position or picks the current one.
 */
public class LocationMapActivity extends BaseActivity implements AMapLocationListener, android.location.LocationListener {
    LocationManagerProxy locationManager = null;
    AMap aMap;
    private Loader<Location> locationLoader;
    private MapView mapView;
    private ProgressDialog progressDialog;
    PositionInfo locationInfo;
    private final int locationMessage = 1000;
    private final int timeoutMessage = 1001;
    ActivityEventListener mapMode;
    RelativeLayout saveButton;
    String address;
    Handler handler = new LocationMapActivity$1(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent carrying "position_info" means viewing a given position; otherwise the picker
        // mode is used.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("position_info")) {
            mapMode = new LocationMapPresenter(this, getIntent());
        } else {
            mapMode = new LocationPickerHelper(this);
        }
        mapMode.onPause();
        setContentView(R.layout.location_map_layout);
        // This hook runs after the layout is inflated, so any view lookups it makes need
        // setContentView to have run first.
        mapMode.onFinish();
        locationManager = LocationManagerProxy.getInstance(this);
        mapView = (MapView) findViewById(R.id.amap);
        // MapView needs its lifecycle calls forwarded. onCreate must come before initMap reads
        // getMap.
        mapView.onCreate(savedInstanceState);
        initMap();
        startLocating();
        // This runs last, so the map and locating are already set up when mapMode handles the
        // intent.
        mapMode.onIntentReceived(getIntent(), savedInstanceState);
    }

    /**
     * Blocks on the network, so it is called from a worker thread. It returns province, city,
     * district and detail joined with no separator. It returns "" when the response has no "data",
     * and null when no body was read or the JSON fails to parse.
     */
    final String reverseGeocode(Location location) {
        // The system property dx.api.server ("host:port") points it at this machine.
        String api = System.getProperty("dx.api.server");
        String mReverseGeocodeApi = (api != null ? "http://" + api : "http://api.mobile.example")
                + "/locate/v2/rgeo?coord=%s,%s,%s";
        // Builds latitude, longitude, then the literal "1", e.g. 39.9 and 116.4 give
        // "coord=39.9,116.4,1".
        String reverseGeocodeUrl = String.format(mReverseGeocodeApi, location.getLatitude(), location.getLongitude(), "1");
        StringBuilder result = new StringBuilder();
        try {
            URL url = new URL(reverseGeocodeUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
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
     * Results arrive in LocationMapActivity$2. The timeout fires after 130000 / 2 = 65000 ms, and
     * LocationMapActivity$1 counts it as a failure only if locationInfo is still null.
     */
    private void startLocating() {
        showProgress();
        locationLoader = ((DxApplication) getApplication()).locator.createLocationLoader(this, LocationLoaderFactory.LoadStrategy.instant);
        locationLoader.registerListener(0, new LocationMapActivity$2(this));
        locationLoader.startLoading();
        // gives up locating if no result has arrived by then
        handler.sendEmptyMessageDelayed(timeoutMessage, 130000 / 2);
    }

    private void initMap() {
        // The null check keeps the map settings and info window adapter to a single setup.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setScaleControlsEnabled(true);
            aMap.getUiSettings().setCompassEnabled(true);
            aMap.setInfoWindowAdapter(new LocationMapActivity$3(this));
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
        // Locating is not restarted on a later start, so if it stops before a fix, only the
        // pending timeout reports failure.
        if (locationLoader != null) {
            locationLoader.stopLoading();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending timeout and location messages are dropped before the map is destroyed.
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
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(getString(R.string.location_map_locating));
        progressDialog.show();
    }

    final void hideProgress() {
        // Dismisses only while the activity is not finishing and the dialog exists and is showing.
        if (progressDialog != null && !isFinishing()
                && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    final void onLocateFailed() {
        // Cancelling the timeout keeps its handler from running onLocateFailed a second time. Save
        // is enabled even without a position.
        handler.removeMessages(timeoutMessage);
        hideProgress();
        Toast.makeText(this, R.string.map_locate_failed, Toast.LENGTH_SHORT).show();
        if (saveButton != null)
            saveButton.setEnabled(true);
    }
}
