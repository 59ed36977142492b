/*
 * Decides whether a newer app build exists and posts an UpgradeEvent on mainBus.
 * onCheckUpgradePermission first reuses a result saved in SharedPreferences earlier the same day
 * for the same version name. Otherwise a non-forced check asks the status endpoint. A forced
 * check, the nickname "neixin", or a status of 0 falls through to requestUpgradeCheck, which posts
 * form parameters to the compose endpoint and converts its versioninfo into an UpgradeResult. Each
 * successful reply is saved with its time and version name for the cache test, while the
 * upgradeChecking flag makes calls that overlap an outstanding request return at once.
 */
package unnamed;

import com.google.inject.Inject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.inject.Singleton;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.PrefsUtils;

@Singleton
public class UpgradeChecker extends ApiParamsController
{
    /**
     * The constructor reads package info at once, so versionCode, versionName, channel and
     * preferences are set before any check runs.
     */
    @Inject
    public UpgradeChecker(Context context, MainThreadEventBus mainThreadEventBus, AsyncEventBus asyncEventBus, SdkManager sdkManager, VcardManager vcardManager)
    {
        super(context, mainThreadEventBus, asyncEventBus, sdkManager);
        this.vcardManager = vcardManager;
        loadPackageInfo();
    }

    public void loadPackageInfo()
    {
        // preferences is assigned only here, so this must run before any cache method reads it.
        preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        PackageInfo packageInfo = null;
        ApplicationInfo applicationInfo = null;

        try
        {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e)
        {

        }

        // If a package lookup throws NameNotFoundException, the defaults are versionCode 1 and
        // versionName "", and channel falls back to "" unless the CHANNEL meta-data entry was
        // read.
        versionCode = packageInfo == null ? 1 : packageInfo.versionCode;
        versionName = packageInfo == null ? "" : packageInfo.versionName;
        if (applicationInfo != null && applicationInfo.metaData != null && applicationInfo.metaData.containsKey("CHANNEL"))
        {
            this.channel = applicationInfo.metaData.getString("CHANNEL");
        } else
        {
            this.channel = "";
        }
    }

    /**
     * Returns null when vcardManager has no UserVcard for the current uid, which makes
     * onCheckUpgradePermission skip the status request.
     */
    private Map<String, Object> buildRequestParams()
    {
        Map<String, Object> map = null;
        UserVcard userVcard = (UserVcard) vcardManager.getContact(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
        if (userVcard != null)
        {
            map = new HashMap<>();
            map.put("uid", DxContext.getInstance().getUid());
            map.put("build", versionCode);
            map.put("version", versionName);
            map.put("os", "android");
            map.put("org", userVcard.getDepartment());
            map.put("osversion", String.valueOf(Build.VERSION.SDK_INT));
        }
        return map;
    }

    /**
     * Returns false, so the caller stops, only for a non-forced check whose saved check time is at
     * or after local midnight today and whose saved version name equals the running one. In that
     * case a cached new version is re-posted. Example: a check saved at 09:00 makes a 15:00 call
     * reuse it, while one saved yesterday at 23:00 is before midnight and lets the network check
     * run.
     */
    private boolean handleCachedUpgrade(CheckUpgradeRequest checkUpgradeRequest)
    {
        boolean isShowToast = true;
        if (!checkUpgradeRequest.forceCheck)
        {
            long startTimeMills = getTodayMidnight().getTimeInMillis();
            // The -1 default always fails the midnight test, and a missing version name falls back
            // to versionName so it matches.
            long lastCheckTime = preferences.getLong("upgrade_CheckTime", -1L);
            String lastCheckVersion = preferences.getString("upgrade_CheckVersion", versionName);
            if (startTimeMills <= lastCheckTime && TextUtils.equals(lastCheckVersion, versionName))
            {
                UpgradeResult upgradeResult = loadCachedResult();
                if (upgradeResult != null && upgradeResult.hasNewVersion())
                {
                    UpgradeEvent upgradeEvent = new UpgradeEvent();
                    upgradeEvent.hasNewVersion = true;
                    upgradeEvent.forceUpgrade = upgradeResult.isForceUpgrade();
                    // userInitiated mirrors isForceUpgrade here, while the network paths use
                    // request.forceCheck.
                    upgradeEvent.userInitiated = upgradeResult.isForceUpgrade();
                    // These read the field, the same object loadCachedResult just returned.
                    upgradeEvent.upgradeMessage = this.upgradeResult.upgradeMessage;
                    upgradeEvent.downloadUrl = this.upgradeResult.downLoadUrl;
                    upgradeEvent.latestVersion = this.upgradeResult.latestVersion;
                    upgradeEvent.versionCode = this.upgradeResult.versionCode;
                    mainBus.post(upgradeEvent);
                }
                isShowToast = false;
            }
        }
        return isShowToast;
    }

    /**
     * Calendar fields 11, 12, 13 and 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so the
     * result is 00:00:00.000 today in the default time zone.
     */
    private Calendar getTodayMidnight()
    {
        Calendar today = new GregorianCalendar();
        today.set(11, 0);
        today.set(12, 0);
        today.set(13, 0);
        today.set(14, 0);
        return today;
    }

    /**
     * Unlike handleCachedUpgrade, this ignores the check time, so a result saved days ago for the
     * same version name still counts.
     */
    public boolean hasCachedNewVersion()
    {
        boolean hasNewVersion = false;
        if (TextUtils.equals(preferences.getString("upgrade_CheckVersion", versionName), versionName))
        {
            UpgradeResult upgradeResult = loadCachedResult();
            if (upgradeResult != null)
            {
                hasNewVersion = upgradeResult.hasNewVersion();
            }
        }
        return hasNewVersion;
    }

    /**
     * Parses the saved JSON only while upgradeResult is null; once set, by this method or a
     * network reply, the field is returned without rereading preferences.
     */
    private UpgradeResult loadCachedResult()
    {
        if (upgradeResult == null && preferences.contains("upgrade_CheckResult"))
        {
            upgradeResult = gson.fromJson(preferences.getString("upgrade_CheckResult", "{}"), UpgradeResult.class);
        }
        return upgradeResult;
    }

    @Subscribe
    public void onCheckUpgradePermission(final CheckUpgradeRequest request)
    {
        // Calls arriving while a request is outstanding are dropped, not queued.
        if (!upgradeChecking)
        {
            // A same-day cached result ends the call here, after any event handleCachedUpgrade
            // posted.
            if (!handleCachedUpgrade(request)) return;
            if (!request.forceCheck && !TextUtils.equals("neixin", DxContext.getInstance().getNickname()))
            {
                Map<String, Object> requestMap = buildRequestParams();
                // No user vcard means no request, and upgradeChecking stays false so a later call
                // can retry.
                if (requestMap == null) return;
                ConfigRequest configRequest = new ConfigRequest(AppApiUrls.getUpgradeStatusUrl(), new JSONObject(requestMap), new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject jsonObject)
                    {
                        try
                        {
                            DxLog.logForObject(UpgradeChecker.this, "upgradeCheck result:" + jsonObject.toString(4));
                            if (jsonObject.getInt("rescode") == 0)
                            {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                upgradeResult = gson.fromJson(dataObject.toString(), UpgradeResult.class);
                                // Status 0 hands over to requestUpgradeCheck, which keeps
                                // upgradeChecking true until the compose request ends; nothing is
                                // saved on this branch.
                                if (upgradeResult.upgradeStatus == 0)
                                {
                                    requestUpgradeCheck(request);
                                } else
                                {
                                    if (upgradeResult.hasNewVersion())
                                    {
                                        // Setting forceCheck on the shared request makes
                                        // userInitiated true whenever a new version exists.
                                        request.forceCheck = true;
                                    }
                                    UpgradeEvent upgradeEvent = new UpgradeEvent();
                                    upgradeEvent.hasNewVersion = upgradeResult.hasNewVersion();
                                    upgradeEvent.forceUpgrade = upgradeResult.isForceUpgrade();
                                    upgradeEvent.userInitiated = request.forceCheck;
                                    upgradeEvent.upgradeMessage = upgradeResult.upgradeMessage;
                                    upgradeEvent.downloadUrl = upgradeResult.downLoadUrl;
                                    upgradeEvent.latestVersion = upgradeResult.latestVersion;
                                    upgradeEvent.versionCode = upgradeResult.versionCode;
                                    mainBus.post(upgradeEvent);

                                    // Saves the time, version name and raw data JSON that
                                    // handleCachedUpgrade and loadCachedResult read.
                                    PrefsUtils.save(preferences.edit().putLong("upgrade_CheckTime", System.currentTimeMillis()).putString("upgrade_CheckVersion", versionName).putString("upgrade_CheckResult", dataObject.toString()));
                                    upgradeChecking = false;
                                }
                            } else
                            {
                                upgradeChecking = false;
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                            upgradeChecking = false;
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        upgradeChecking = false;
                        if (error != null)
                        {
                            DxLog.logForObject(this, "checkUpgradePermission failed," + error.getMessage());
                        }
                    }
                });
                // Set just before queueing; the callbacks run later, so the flag covers the whole
                // round trip.
                upgradeChecking = true;
                requestQueue.add(configRequest);
            } else
            {
                requestUpgradeCheck(request);
            }
        }
    }

    /**
     * Sends a POST (Volley method 1) to the compose endpoint with the form parameters from
     * buildUrlParams. It rebuilds an UpgradeResult from the versioninfo entry of the reply's data
     * array. The finally block clears upgradeChecking after success or any exception, including a
     * missing versioninfo, where findInArray returns null and toString throws.
     */
    public void requestUpgradeCheck(final CheckUpgradeRequest request)
    {
        upgradeChecking = true;
        requestQueue.add(new com.android.volley.toolbox.StringRequest(1, AppApiUrls.getComposeUrl(), new Response.Listener<String>()
        {
            @Override
            public void onResponse(String jsonObject)
            {
                try
                {
                    DxLog.logForObject(UpgradeChecker.this, "upgradeOriginCheck result:" + jsonObject);
                    JSONArray dataArray = new JSONObject(jsonObject).getJSONArray("data");
                    Object version = findInArray(dataArray, "versioninfo");
                    OriginVersionInfo versionInfo = gson.fromJson(version.toString(), OriginVersionInfo.class);
                    Map<String, Object> map = new HashMap<>();
                    map.put("downLoadUrl", versionInfo.appurl);
                    map.put("latestVersion", versionInfo.versionname);
                    map.put("upgradeMessage", versionInfo.changeLog);
                    map.put("latestVersion", versionInfo.versionname);
                    map.put("versionCode", versionInfo.currentVersion);
                    // Priority: any non-zero forceupdate gives UPGRADE_FORCE (2) even if updated
                    // is false; otherwise updated false gives UPGRADE_NO_UPGRADE (3) and true
                    // gives UPGRADE_NORMAL (1).
                    map.put("upgradeStatus", versionInfo.forceupdate != 0 ? UpgradeResult.UPGRADE_FORCE : !versionInfo.updated ? UpgradeResult.UPGRADE_NO_UPGRADE : UpgradeResult.UPGRADE_NORMAL);

                    String data = new JSONObject(map).toString();
                    upgradeResult = gson.fromJson(data, UpgradeResult.class);
                    if (upgradeResult.hasNewVersion())
                    {
                        request.forceCheck = true;
                    }
                    UpgradeEvent upgradeEvent = new UpgradeEvent();
                    upgradeEvent.hasNewVersion = upgradeResult.hasNewVersion();
                    upgradeEvent.forceUpgrade = upgradeResult.isForceUpgrade();
                    upgradeEvent.userInitiated = request.forceCheck;
                    upgradeEvent.upgradeMessage = upgradeResult.upgradeMessage;
                    upgradeEvent.downloadUrl = upgradeResult.downLoadUrl;
                    upgradeEvent.latestVersion = upgradeResult.latestVersion;
                    upgradeEvent.versionCode = upgradeResult.versionCode;
                    mainBus.post(upgradeEvent);
                    // Same three preference keys as the status path, so either source feeds the
                    // next same-day cache test.
                    PrefsUtils.save(preferences.edit().putLong("upgrade_CheckTime", System.currentTimeMillis()).putString("upgrade_CheckVersion", versionName).putString("upgrade_CheckResult", data));
                } catch (Exception e)
                {
                    e.printStackTrace();
                } finally
                {
                    upgradeChecking = false;
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                upgradeChecking = false;
                if (error != null)
                {
                    DxLog.logForObject(this, "checkUpgradePermission failed," + error.getMessage());
                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                return buildUrlParams(request);
            }
        });
    }

    /**
     * Returns the value of key from the first array element that has it, or null when none does or
     * on JSONException; an element that is not a JSONObject throws ClassCastException to the
     * caller.
     */
    final Object findInArray(JSONArray array, String key)
    {
        try
        {
            int start = 0;
            while (start < array.length())
            {
                JSONObject object = (JSONObject) array.get(start);
                if (object.has(key))
                {
                    return object.get(key);
                }
                start++;
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds two URLs sent as parameters both named resource. The app-status URL carries type,
     * versionCode, channel, userid and nickname; the force-update URL carries versionName and
     * nickname. A forced check sends userid "0" instead of the real uid.
     */
    final Map<String, String> buildUrlParams(CheckUpgradeRequest checkUpgradeRequest)
    {
        long uid = DxContext.getInstance().getUid();
        String name = DxContext.getInstance().getNickname();
        Uri appStatus = Uri.parse(AppApiUrls.getAppStatusUrl()).buildUpon().appendQueryParameter("type", "android").appendQueryParameter("version", String.valueOf(this.versionCode)).appendQueryParameter("channel", this.channel).appendQueryParameter("userid", checkUpgradeRequest.forceCheck ? "0" : String.valueOf(uid)).appendQueryParameter("name", name).build();
        Uri forceUpdate = Uri.parse(AppApiUrls.getForceUpdateUrl()).buildUpon().appendQueryParameter("name", versionName).appendQueryParameter("app", name).appendQueryParameter("type", "android").build();
        // IdentityHashMap keeps both entries although they share the key "resource"
        Map<String, String> resource = new IdentityHashMap<>();
        resource.put("resource", appStatus.toString());
        // new String gives a key distinct by reference from the literal above; reusing the literal
        // would replace the first entry.
        resource.put(new String("resource"), forceUpdate.toString());
        return resource;
    }

    /**
     * Set just before a request is queued and cleared when it ends, except that a status reply of
     * 0 leaves it set for the compose request.
     */
    boolean upgradeChecking;
    SharedPreferences preferences;
    String versionName;
    private int versionCode;
    private String channel;
    /**
     * Latest result, filled lazily by loadCachedResult and overwritten by each parsed network
     * reply.
     */
    UpgradeResult upgradeResult;
    final Gson gson = new Gson();
    private VcardManager vcardManager;
}
