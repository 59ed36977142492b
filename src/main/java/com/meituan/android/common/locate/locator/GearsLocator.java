/*
 * Finds the device's position over the network by putting cell, Wi-Fi and cached GPS data into a
 * JSON request, gzipping it, posting it through an HttpClient and parsing the JSON reply into a
 * Location. onStart loads stored scan-and-location records from a database into gearsInfoMap,
 * makes a first request, and subscribes to phone-state and Wi-Fi broadcasts that call
 * notifyChange. notifyChange first tries to reuse a stored Location whose cell key or Wi-Fi scan
 * matches the current one, and posts only if none matches. No new post starts while postIsRunning
 * is set. Each post records a GearsInfo under a key built from the cell identity, and the reply's
 * Location is attached to that record and saved. onStop removes the subscriptions, closes the
 * database and clears the map.
 */
package com.meituan.android.common.locate.locator;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.meituan.android.common.locate.provider.ApplicationInfos;
import com.meituan.android.common.locate.provider.CacheLocationInfoProvider;
import com.meituan.android.common.locate.provider.CellInfo;
import com.meituan.android.common.locate.provider.RadioInfoProvider;
import com.meituan.android.common.locate.provider.WifiInfoProvider;
import com.meituan.android.common.locate.reporter.CollectorJarDownloader.LocationSDKInfos;
import com.meituan.android.common.locate.reporter.LocationDbManager;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.ReporterUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Gears定位器
 */
public class GearsLocator extends AbstractLocator implements
        ResponseHandler<Location> {
	/**
	 * Provider name given to every Location built in handleResponse; handleLocation stores a reply
	 * in the cache only when its provider matches this name, ignoring case.
	 */
	public static final String GEARS_PROVIDER = "Gears";
	/**
	 * Path and start of the query string; post appends "ci=" plus the stored uuid to it.
	 */
	private static final String GEARS_PATH = "/locate/v2/sdk/loc?";
    private final String byWhat;

    /**
     * Guards onStart and onStop, so a repeated start or stop call does nothing.
     */
    private boolean running;
	/**
	 * 网络接口
	 */
	final HttpClient httpClient;

	/**
	 * 无线网络管理
	 */
	final RadioInfoProvider radioInfoProvider;
	/**
	 * wifi管理
	 */
	final WifiInfoProvider wifiInfoProvider;

	/** notifyChange发起定位的次数 */
	private int tryCount = 0;

	private boolean changed;

	/**
	 * Set in post just before the task is created and cleared in handleLocation; while it is true,
	 * notifyChange starts no new request.
	 */
	boolean postIsRunning;

	/**
	 * Seeded from the database's current id and incremented once per post, so each GearsInfo
	 * record can be matched to the reply of the task that created it.
	 */
	int postId;
	String authKey;
	LocationDbManager manager;
	ApplicationInfos applicationInfos;
	SharedPreferences sp;
	final Context context;
	final TelephonyManager telephonyManager;
	
	/**
	 * Replaced by the reply's access_token field; optString keeps the old value when the field is
	 * absent.
	 */
	private String token;
	/**
	 * wifi cell信息, key由getGearsInfoKey生成
	 */
	Map<String, List<GearsInfo>> gearsInfoMap;

	private WifiScanHandler myWifiHandler = new WifiScanHandler(this);

	/**
	 * An empty key falls back to "defAuth", so the auth_key field of every request is non-empty.
	 */
	public GearsLocator(final Context context, final HttpClient httpClient,
			final String byWhat,String key) {
		this.context = context;
		this.httpClient = httpClient;
		this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		this.radioInfoProvider = new RadioInfoProvider(context);
		this.wifiInfoProvider = new WifiInfoProvider(context);
		this.byWhat = byWhat;
		this.authKey = TextUtils.isEmpty(key)?"defAuth":key;
		this.sp = this.context.getSharedPreferences(
				"collectorConfig", Context.MODE_PRIVATE);
		this.applicationInfos = ApplicationInfos.getInstance(this.context);
		this.manager = new LocationDbManager(this.context);
		// Continuing from the stored id keeps new post ids from repeating ids already saved in the
		// database.
		this.postId = this.manager.getCurrId();

		// Generate UUID
		initUUid(sp);

	}

	@Override
	protected int onStart() {
		if (!this.running) {
			this.running = true;
			try {
				// A synchronized map is used because the background request thread and the
				// main-thread callbacks both read and write it.
				this.gearsInfoMap = Collections
						.synchronizedMap(new HashMap<String, List<GearsInfo>>());
				// The database is pruned through deleteInfo and its remaining records are then
				// loaded into the map. If this fails, the map stays empty and the listeners below
				// are still registered.
				this.manager.deleteInfo();
				this.manager.getInfo(this.gearsInfoMap);
				LogUtils.d("Gears load locations from database success");
			} catch (Exception e) {
				LogUtils.d("Gears load locations from database exception: "
						+ e.getMessage());
			}
			try {
				// Runs the first lookup right away instead of waiting for a cell or Wi-Fi event.
				this.notifyChange(false, false);

				this.telephonyManager.listen(this.phoneStateListener,
						PhoneStateListener.LISTEN_CELL_LOCATION
								| PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
								| PhoneStateListener.LISTEN_SERVICE_STATE);

				final IntentFilter filter = new IntentFilter();
				filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
				filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

				// Passing the ACCESS_WIFI_STATE permission means only broadcasters that hold it
				// reach the receiver.
				context.registerReceiver(this.wifiResultBroadcastReceiver,
						filter, Manifest.permission.ACCESS_WIFI_STATE, null);
				myWifiHandler.sendEmptyMessage(0);
			} catch (Exception ex) {
				LogUtils.d(ex.getLocalizedMessage());
			}
		}
		return 2;
	}

	/**
	 * Unless the instant strategy is active, at most three lookups are attempted, because tryCount
	 * is only ever incremented. Calls made while a post is running return before the count, so
	 * they do not use up an attempt. A cache hit does count as one.
	 */
	final void notifyChange(final boolean ifWifiChanged,
			final boolean ifCellChanged) {
		if (!isIstantStrategy() && tryCount >= 3) {
			return;
		}

		if (this.postIsRunning) {
			changed = true;
			return;
		}
		tryCount += 1;
		// A matching stored Location takes priority over a network request, and it is delivered
		// without any network traffic.
		if (this.getValidCachedLocation() != null) {
			LogUtils.d("Gears notify Valid Cached");
			this.notifyLocatorMsg(this.getValidCachedLocation());
		} else {
			LogUtils.d("Gears notify post");
			this.post(ifWifiChanged, ifCellChanged);
		}
	}

	private void post(final boolean ifWifiChanged,
			final boolean ifCellChanged) {
		// With no network, the method returns before postIsRunning is set, but the attempt has
		// already been counted in notifyChange.
		if (!LocationUtils.isNetworkConnected(this.context)) {
			LogUtils.d("network uncconnected!");
			return;
		}
		this.postIsRunning = true;
		final AsyncTask<Void, Void, Location> requestTask = new AsyncTask<Void, Void, Location>() {

			// Taken when the task is created on the calling thread, so this task's record and its
			// reply share one id even if other posts follow.
			private int postId = ++GearsLocator.this.postId;
			
			@Override
			protected Location doInBackground(final Void... unused) {
				return this.requestLocation(unused);
			}

			@Override
			protected void onPostExecute(final Location location) {
				this.handleLocation(location);
			}

			protected Location requestLocation(final Void... unused) {
				try {
					JsonObject holder = new JsonObject();

					String deviceid = "";
					String nettype = "";
					/* Version just a string */
					holder.addProperty("version", "2.0.3");
					holder.addProperty("request_address", true);
					// Application info
					holder.addProperty("appname",
							applicationInfos.platformName);
					holder.addProperty("appver",
							applicationInfos.platformVersion);
					holder.addProperty("auth_key",authKey);

					// Device info
					holder.addProperty("model", Build.MODEL);
					holder.addProperty("osver", Build.VERSION.RELEASE);

					// The network type is reported as "wifi" whenever a connected Wi-Fi info
					// object exists; otherwise it is "mobile".
					if (wifiInfoProvider.getConnectedWifiInfo() != null) {
						nettype = "wifi";
					} else {
						nettype = "mobile";
					}
					holder.addProperty("nettype", nettype);

					deviceid = telephonyManager.getDeviceId();

					holder.addProperty("deviceid", deviceid);

					holder.addProperty("buildserial", Build.SERIAL);

					holder.addProperty("sdkver",
							new LocationSDKInfos(context).getSdkVersion());
					
					LogUtils.d("GearsLocator authKey set: " + !TextUtils.isEmpty(authKey));

					boolean ifCellInfoEnough;
					boolean ifWifiInfoEnough;

					// Add cell info
					ifCellInfoEnough = radioInfoProvider.addCellInfoForLocate(
							holder, ifCellChanged);

					// Add WiFi info
					ifWifiInfoEnough = wifiInfoProvider.addWifiInfoForLocate(
							holder, ifWifiChanged);

					// Add gps info
					final Location gpsLocation = CacheLocationInfoProvider
							.getGpsCachedLocation();
					if (gpsLocation != null) {
						JsonObject gpsObject = new JsonObject();
						gpsObject
								.addProperty("glat", gpsLocation.getLatitude());
						gpsObject.addProperty("glon",
								gpsLocation.getLongitude());
						gpsObject.addProperty("gaccu",
								gpsLocation.getAccuracy());
						gpsObject.addProperty("gspeed", gpsLocation.getSpeed());
						holder.add("gps", gpsObject);
					}
					// Add gps age
					long currentTime = SystemClock.elapsedRealtime();
					long adoptTime = CacheLocationInfoProvider
							.getGpsCachedAdoptDuration();
					// gpsage is sent as the difference between the current elapsedRealtime and the
					// cached adopt value, as a decimal string.
					String gpsageStr = String.valueOf((currentTime - adoptTime));
					holder.addProperty("gpsage", gpsageStr);

					holder.addProperty("extras", "");

					// With neither cell nor Wi-Fi info enough, nothing is sent and null is
					// returned, so handleLocation only clears postIsRunning.
					if (ifCellInfoEnough || ifWifiInfoEnough) {

						// The system property dx.api.server ("host:port") points it at this machine.
						String api = System.getProperty("dx.api.server");
						// The dx.api.server system property, when set, replaces the host and the
						// https scheme with plain http.
						String url = (api != null ? "http://" + api : "https://api.mobile.example") + GEARS_PATH
								+ "ci=" + sp.getString("uuid", "defaultUserId");
						LogUtils.d("GearsLocator post URI: " + url);

						final HttpPost httpPost = new HttpPost(url);
						
						final String json = holder.toString();
						LogUtils.d("holder string length: " + json.length());
						byte[] data = ReporterUtils.gzip(json.getBytes("UTF8"));
						// If gzip returns null, the JSON is sent uncompressed as UTF-8 text and
						// the "gzipped" header tells the server which form it got.
						if (data == null) {
							httpPost.addHeader("gzipped", "0");
							StringEntity requestEntity = new StringEntity(json, "UTF-8");
							httpPost.setEntity(requestEntity);
						} else {
							httpPost.addHeader("gzipped", "1");
							ByteArrayEntity byteEntity = new ByteArrayEntity(data);
							byteEntity.setContentType("application/octet-stream");
							httpPost.setEntity(byteEntity);
						}

						// Old records are trimmed before the new one is added, so no list grows
						// past MAX_ITEM entries.
						deleteExcessiveInfo();
						// The key is kept on the task so that onPostExecute looks in the same
						// list, even if the cell or Wi-Fi state changes while the request runs.
						gearsInfoKey = getGearsInfoKey(ifCellInfoEnough, ifWifiInfoEnough);
						if(false == gearsInfoMap.containsKey(gearsInfoKey)){
							List<GearsInfo> gearsInfos = Collections
									.synchronizedList(new ArrayList<GearsLocator.GearsInfo>());
							gearsInfoMap.put(gearsInfoKey, gearsInfos);	
						}
						List<GearsInfo> gearsInfoList = gearsInfoMap.get(gearsInfoKey);
						if (gearsInfoList == null) {
							gearsInfoList = Collections
									.synchronizedList(new ArrayList<GearsLocator.GearsInfo>());
						} else {
							// The record snapshots this request's Wi-Fi scan and cell list,
							// converting ScanResult objects to MyScanResult. Its location is
							// filled in later when the reply arrives.
							GearsInfo item  = new GearsInfo(postId, wifiInfoProvider.getWifiInfos(),
											radioInfoProvider.getCellInfos(),ScanResult.class);
							gearsInfoList.add(item);
						}
						// This class is the ResponseHandler, so the reply is turned into a
						// Location by handleResponse on this background thread.
						return httpClient.execute(httpPost,
								GearsLocator.this);

					}
				} catch (UnknownHostException ex) {
					LogUtils.d(this.getClass() + "host error");
				} catch (SocketException ex) {
					LogUtils.d(this.getClass() + "socket error");
				} catch (final Throwable e) {
					LogUtils.d("post error: " + e.getMessage());
					LogUtils.log(this.getClass(),e);
				}
				return null;
			}

			// Runs on the main thread after requestLocation. A null location means no request was
			// sent or it failed, and in that case only the running flag is cleared.
			protected void handleLocation(final Location location) {
				if (location != null) {

					Bundle bundle = location.getExtras();
					// The bundle is the one handleResponse attached, and these keys mark the
					// Location as a network post result.
					bundle.putInt("step", 1);
					bundle.putInt("type", 2);
					bundle.putString("from", "post");
					if (gearsInfoMap != null && !TextUtils.isEmpty(gearsInfoKey)) {
						List<GearsInfo> gearsInfoList = gearsInfoMap.get(gearsInfoKey);
						if (gearsInfoList != null) {
							// Looks for this task's own record by postId. A Gears reply is stored
							// in it and persisted, and any other reply removes the record. The
							// loop breaks right after the change, so iteration never continues
							// over the modified list.
							for (GearsInfo gearsInfo : gearsInfoList) {
								if (gearsInfo.getPostId() == postId) {
									if (location != null
											&& GEARS_PROVIDER
													.equalsIgnoreCase(location
															.getProvider())) {
										gearsInfo.setLocation(location);
										manager.addInfo(gearsInfo,gearsInfoKey);
									} else {
										gearsInfoList.remove(gearsInfo);
									}
									break;
								}
							}
						}
					}
					GearsLocator.this.notifyLocatorMsg(location);
				}
				// Cleared whatever the result, so the next notifyChange call can post again.
				GearsLocator.this.postIsRunning = false;
			}

			private String gearsInfoKey;
		};
			
		try {
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1){
				requestTask.execute();
			}else{
				requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}				
		} catch (Exception e) {
			
		}
				
	}
	

	/**
	 * A missing reply, a body that is not JSON, or a missing data or coords object all lead to
	 * null, which is logged but not thrown.
	 */
	@Override
	public Location handleResponse(final HttpResponse httpResponse) throws IOException {
		if (httpResponse == null || httpResponse.getEntity() == null) {
			LogUtils.d("handle response or entity is null");
			return null;
		}
		String response = EntityUtils.toString(httpResponse.getEntity());
		LogUtils.d("response str is: " + response);
		try {
			final JSONObject jsonObject = new JSONObject(response);
			
			token = jsonObject.optString("access_token", token);
			
			final JSONObject json_data = jsonObject.getJSONObject("data");
			final JSONObject json_coords = json_data.getJSONObject("coords");
			if (json_coords != null) {
				final Location location = new Location(GEARS_PROVIDER);
				location.setLatitude(json_coords.getDouble("lat"));
				location.setLongitude(json_coords.getDouble("lng"));
				location.setAltitude(json_coords.optDouble("altitude"));
				// Accuracy is truncated to a whole number before it is stored, for example 35.8
				// becomes 35.0.
				location.setAccuracy(Double.valueOf(
						json_coords.getDouble("accuracy")).intValue());
				// The timestamp is the local clock when the reply is parsed, not a time from the
				// server.
				location.setTime(System.currentTimeMillis());

				// add location id
				Bundle bundle = new Bundle();
				String locationId = json_data.optString("locationID");
				bundle.putString("locationID", locationId);
				bundle.putString("locationType", "mars");
				// Add address
				try {
					// A missing or malformed address only leaves the address out; the Location is
					// still returned.
					JSONObject addressJson = json_data.getJSONObject("address");
					if(addressJson != null) {
						StringBuilder addressBuilder = new StringBuilder();
						String province = addressJson.optString("province", "");
						String distinct = addressJson.optString("district", "");
						String city = addressJson.optString("city", "");
						String detail = addressJson.optString("detail", "");
						// Produces one string such as "province: A district: B city: C detail: D",
						// with empty text for any missing part.
						addressBuilder.append("province: ").append(province).append(" ");
						addressBuilder.append("district: ").append(distinct).append(" ");
						addressBuilder.append("city: ").append(city).append(" ");
						addressBuilder.append("detail: ").append(detail);
						bundle.putString("address", addressBuilder.toString());
					}
				} catch(Exception e) {
					LogUtils.d("Gears Locator get address failed "+e.getMessage());
				}
				location.setExtras(bundle);

				return location;
			}
		} catch (Exception e) {
			LogUtils.d("Gears Locator handle response exception "+e.getMessage());
		}
		return null;
	}

	
	/**
	 * Service-state and cell-location changes trigger a lookup marked as a cell change.
	 * Signal-strength changes are only logged.
	 */
	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		public void onServiceStateChanged(final ServiceState serviceState) {
			LogUtils.d("serviceStateChanged");
			GearsLocator.this.notifyChange(false, true);
		}

		public void onSignalStrengthsChanged(final SignalStrength strength) {
			LogUtils.d("signalStrengthChanged");
		}

		public void onCellLocationChanged(final CellLocation location) {
			LogUtils.d("cellLocationChanged");
			GearsLocator.this.notifyChange(false, true);
		}

	};

	/**
	 * Both the scan-results and the Wi-Fi-state broadcasts trigger a lookup marked as a Wi-Fi
	 * change.
	 */
	private BroadcastReceiver wifiResultBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(final Context context, final Intent intent) {
			if (intent == null || TextUtils.isEmpty(intent.getAction())) {
				LogUtils.d("GearsLocator"+"intent or its action is null");
				return;
			}
			final String action = intent.getAction();
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)
					|| WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				LogUtils.d("Wifi Scan Result Available new");
				GearsLocator.this.notifyChange(true, false);
			} else {
				LogUtils.d("GearsLocator"+"action content is :" + action);
			}
		}
	};

	/**
	 * Each teardown step is in its own try block, so a failure in one step does not prevent the
	 * steps after it.
	 */
	@Override
	protected void onStop() {
		if (this.running) {
			this.running = false;
			try {
				this.telephonyManager.listen(this.phoneStateListener,
						PhoneStateListener.LISTEN_NONE);
			} catch (final Exception e) {
				LogUtils.log(this.getClass(),e);
			}
			try {
				context.unregisterReceiver(this.wifiResultBroadcastReceiver);
			} catch (final Exception e) {
				LogUtils.log(this.getClass(),e);
			}

			try {
				manager.closeDB();
				LogUtils.d("Gears close database success");
			} catch (Exception e) {
				LogUtils.d("Gears close database exception: " + e.getMessage());
			}
			try {
				gearsInfoMap.clear();
				LogUtils.d("Gears clear gearsInfoMap success");
			} catch (Exception e) {
				LogUtils.d("Gears clear gearsInfoMap exception: "
						+ e.getMessage());
			}
		}
	}

	/**
	 * One request's snapshot: the post id, the Wi-Fi scan, the cell list and, once a reply
	 * arrives, the Location. Records are grouped in gearsInfoMap by cell/Wi-Fi key.
	 */
	public static class GearsInfo {

		/**
		 * deleteExcessiveInfo drops a list's oldest entries until it holds fewer than this many
		 * records.
		 */
		private static final int MAX_ITEM = 100;
		
		private int postId;
		private List<MyScanResult> wifi;
		private List<CellInfo> cell;
		private Location location;

		/**
		 * A plain copy of the ScanResult fields, so records can be built either from live scans or
		 * from data loaded back from the database.
		 */
		public static class MyScanResult {
			public String BSSID;
			public String SSID;
			public String capabilities;
			public int frequency;
			public int level;
		}

		/**
		 * clazz chooses how the wifi elements are cast. With any class other than ScanResult or
		 * MyScanResult, or with a null list, the Wi-Fi list stays empty. The cell list is kept as
		 * passed.
		 */
		public <T> GearsInfo(int postId, List<T> wifi, List<CellInfo> cell,
				Class clazz) {
			this.postId = postId;
			this.wifi = new ArrayList<MyScanResult>();
			if (ScanResult.class == clazz && wifi != null) {
				for (T t : wifi) {
					MyScanResult myScanResult = new MyScanResult();
					myScanResult.BSSID = ((ScanResult)t).BSSID;
					myScanResult.SSID = ((ScanResult)t).SSID;
					myScanResult.capabilities = ((ScanResult)t).capabilities;
					myScanResult.frequency = ((ScanResult)t).frequency;
					myScanResult.level = ((ScanResult)t).level;
					this.wifi.add(myScanResult);
				}
			}
			if (MyScanResult.class == clazz && wifi != null) {
				for (T t : wifi) {
					MyScanResult myScanResult = new MyScanResult();
					myScanResult.BSSID = ((MyScanResult)t).BSSID;
					myScanResult.SSID = ((MyScanResult)t).SSID;
					myScanResult.capabilities = ((MyScanResult)t).capabilities;
					myScanResult.frequency = ((MyScanResult)t).frequency;
					myScanResult.level = ((MyScanResult)t).level;
					this.wifi.add(myScanResult);
				}
			}
			this.cell = cell;
		}

		public void setLocation(Location location) {
			this.location = location;
		}

		public Location getLocation() {
			return location;
		}
		

		public int getPostId() {
			return postId;
		}

		public List<MyScanResult> getWifi() {
			return this.wifi;
		}

		public List<CellInfo> getCell() {
			return this.cell;
		}

	}

	/**
	 * Generates the uuid only when none is stored, so it stays the same across instances. post
	 * sends it as the ci query value.
	 */
	private void initUUid(SharedPreferences sp) {
		String uuid = sp.getString("uuid", "");
		if (TextUtils.isEmpty(uuid)) {
			try {
				uuid = UUID.randomUUID().toString();
				LogUtils.d("uuid has been generated: " + uuid);
				sp.edit().putString("uuid", uuid).commit();
			} catch (final Exception e) {
				LogUtils.log(this.getClass(),e);
			}
		} 

	}

	/**
	 * Removes from the front of each list, which holds the oldest records. For example, a list of
	 * 100 loses one record and drops to 99, and the record added next brings it back to 100.
	 */
	final void deleteExcessiveInfo() {
		try {
			for (String key : gearsInfoMap.keySet()) {
				List<GearsLocator.GearsInfo> list = gearsInfoMap.get(key);
				if (list != null) {
					int size = list.size();
					while(size >= GearsInfo.MAX_ITEM){
						list.remove(0);
						size--;
						LogUtils.d("Gears deleteExcessiveInfo once");
					}
				}
			}
		} catch (Exception e) {
			LogUtils.d("Gears deleteExcessiveInfo exception : " + e.getMessage());
		}
	}

	/**
	 * A cell-only key reuses the first record's location. A mixed key or a Wi-Fi-only key reuses
	 * the first record whose stored scan still matches the current scan. With no key match, null
	 * is returned and the caller posts instead.
	 */
	private Location getValidCachedLocation() {
		final boolean ifCellInfoEnough = radioInfoProvider.hasRadioInfo(context);
		final boolean ifWifiInfoEnough = wifiInfoProvider.hasWifiInfo();
		Location location = null;
		final String gearsInfoKey = getGearsInfoKey(ifCellInfoEnough,
				ifWifiInfoEnough);
		if (ifCellInfoEnough) {
			if (!gearsInfoMap.isEmpty()
					&& gearsInfoMap.containsKey(gearsInfoKey)) {
				List<GearsInfo> gearsInfos = gearsInfoMap.get(gearsInfoKey);
				if (gearsInfoKey.endsWith("CGI")) {
					if (gearsInfos != null && gearsInfos.size() != 0
							&& gearsInfos.get(0) != null) {
						// This may be null if the first record's reply was never stored.
						location = gearsInfos.get(0).getLocation();
					}
				} else if (gearsInfoKey.endsWith("MIX")) {
					location = getValidWifiCacheLocation(gearsInfos);
				}
			}
		} else {
			if (ifWifiInfoEnough) {
				if (!gearsInfoMap.isEmpty()
						&& gearsInfoMap.containsKey(gearsInfoKey)) {
					List<GearsInfo> gearsInfos = gearsInfoMap.get(gearsInfoKey);
					if (gearsInfoKey.endsWith("WIFI")) {
						location = getValidWifiCacheLocation(gearsInfos);
					}
				}
			}
		}
		if (location != null) {
			// Changes the cached Location's own extras, so later uses of the same object also show
			// it as coming from the database.
			location.getExtras().putString("from", "DB");
		}
		return location;
	}

	/**
	 * Builds keys such as "310#1#100#200#CGI" from mcc, mnc, the cell ids and a type suffix (MIX,
	 * CGI or WIFI). Wi-Fi alone gives "WIFI", and with neither source the key is empty, which
	 * handleLocation skips.
	 */
	final String getGearsInfoKey(final boolean ifCellInfoEnough,
			final boolean ifWifiInfoEnough) {
		StringBuilder key = new StringBuilder();
		if (ifCellInfoEnough) {
			final CellLocation cellLocation = telephonyManager
					.getCellLocation();
			String mcc = "999";
			String mnc = "0";

			try {
				String[] mccMnc = radioInfoProvider.getMccMnc();
				mcc = mccMnc[0];
				mnc = mccMnc[1];
			} catch (Exception e) {
				mcc = "999";
				final int netType = telephonyManager.getNetworkType();
				if (netType == TelephonyManager.NETWORK_TYPE_GPRS
						|| netType == TelephonyManager.NETWORK_TYPE_EDGE) {
					mnc = "0";
				} else {
					mnc = "1";
				}
			}
			
			key.append(mcc).append("#");
			key.append(mnc).append("#");
			// A GSM cell adds lac and cid, and a CDMA cell adds the system, network and
			// base-station ids. Any other cell type adds no ids.
			if (cellLocation instanceof GsmCellLocation) {
				key.append(((GsmCellLocation) cellLocation).getLac()).append("#");
				key.append(((GsmCellLocation) cellLocation).getCid()).append("#");
			}
			if (cellLocation instanceof CdmaCellLocation) {
				key.append(((CdmaCellLocation) cellLocation).getSystemId()).append("#");
				key.append(((CdmaCellLocation) cellLocation).getNetworkId()).append("#");
				key.append(((CdmaCellLocation) cellLocation).getBaseStationId()).append("#");
			}
			if (ifWifiInfoEnough) {
				key.append("MIX");
			} else {
				key.append("CGI");
			}
		} else {
			if (ifWifiInfoEnough) {
				key.append("WIFI");
			}
		}

		return key.toString();
	}

	/**
	 * Returns the location of the first record, oldest first, whose stored scan
	 * WifiInfoProvider.wifiChanged judges unchanged against the current scan. That location may be
	 * null if the record has no reply yet.
	 */
	private Location getValidWifiCacheLocation(final List<GearsInfo> gearsInfos) {
		if (gearsInfos == null) {
			return null;
		}
		if (gearsInfos.isEmpty()) {
			return null;
		}
		for (GearsInfo info : gearsInfos) {
			final List<GearsInfo.MyScanResult> infoList = info.getWifi();
			final List<ScanResult> List = wifiInfoProvider.getWifiInfos();
			if (!WifiInfoProvider.wifiChanged(infoList, List)) {
				return info.getLocation();
			}
		}
		return null;
	}

}
