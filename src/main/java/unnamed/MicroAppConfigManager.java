/*
 * Keeps the device's micro-app tables (user config, installed app list, market) in step with the
 * server and relays the results as events. Each @Subscribe handler turns a bus event into a JSON
 * ConfigRequest on requestQueue. Its Volley listener checks the response code, rewrites or updates
 * rows through the ContentResolver, notifies observers and posts a result on mainBus. The config,
 * app-list and banner fetches share a five-minute throttle kept in per-kind timestamps, which the
 * request's force or flag field bypasses. Login, corp bind and corp unbind force all three
 * fetches, and push data reaching onAck becomes banner or per-app badge updates.
 */
package unnamed;

import com.sankuai.xmpp.DxContext;

import com.google.inject.Inject;

import com.google.inject.Singleton;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.ContentValues;
import android.content.Context;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.sankuai.xmpp.db.MicroAppItemsContract;
import com.sankuai.xmpp.db.MicroApplicationColumns;
import com.sankuai.xmpp.db.MicroConfigContract;
import com.sankuai.xmpp.db.MicroMarketContract;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.IntentUtils;
import com.sankuai.xmpp.utils.PreferenceHelper;
import com.sankuai.xmpp.utils.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One injected instance holds the throttle timestamps and bannerAppId, so every event delivered to
 * it reads and writes the same values.
 */
@Singleton
public class MicroAppConfigManager extends ApiParamsController implements AckListener {
    /**
     * Overwritten with the current uid at the start of each config or app-list fetch. A value of
     * zero means no user is logged in, and the fetch is skipped.
     */
    private long lastUserId;

    /**
     * Preference key for the config version. onFetchMicroConfiguration sends its stored value as
     * the "ver" parameter when that value is non-empty.
     */
    private final String configVersionKey = "micro_apps_config_version";

    /**
     * Start time in milliseconds of the last fetch of each kind. Zero means none yet, so the first
     * unforced request is far more than five minutes from it and always passes the interval check.
     */
    private long lastMyAppsFetchTime = 0;
    private long lastMicroConfigFetchTime = 0;
    private long lastBannerFetchTime = 0;

    //5 min refresh config
    private int refreshIntervalMs = 1000 * 60 * 5;

    @Inject
    public MicroAppConfigManager(Context ctx, MainThreadEventBus eventBus, AsyncEventBus session, SdkManager sdkManager) {
        super(ctx, eventBus, session, sdkManager);
        // Registering this instance as the SdkManager callback routes incoming data messages to
        // onAck.
        sdkManager.setCallback(this);
    }

    /**
     * Posts the three fetch events that onFetchMyAppList, onFetchMicroConfiguration and
     * queryBanner handle. Each is marked forced, so all three go to the server even if one ran
     * moments ago.
     */
    @Override
    public void onAuthenticateSuccess() {
        FetchMyAppListRequest event = new FetchMyAppListRequest();
        event.force = true;
        eventBus.post(event);

        FetchMicroAppConfigRequest fetchConfigRequest = new FetchMicroAppConfigRequest();
        fetchConfigRequest.flag = true;
        eventBus.post(fetchConfigRequest);

        QueryBannerRequest bannerQuery = new QueryBannerRequest();
        bannerQuery.flag = true;
        eventBus.post(bannerQuery);
    }

    /**
     * Binding to a corp reuses the post-login refresh, so all three fetches are forced again for
     * the new membership.
     */
    @Subscribe
    public void onCropBind(CorpBindEvent event) {
        onAuthenticateSuccess();
    }

    /**
     * Wipes the config, market and application tables and the stored collect version before
     * refetching. With the version cleared, the next app-list request carries no "version"
     * parameter, and a failure of that request posts an ERROR result.
     */
    @Subscribe
    public void onCropUnBind(CorpUnbindEvent event) {
        context.getContentResolver().delete(MicroConfigContract.CONTENT_URI, null, null);
        context.getContentResolver().delete(MicroMarketContract.CONTENT_URI, null, null);
        context.getContentResolver().delete(MicroApplicationColumns.CONTENT_URI, null, null);
        // One notification on the combined items URI after the three deletes tells observers of
        // that URI to requery.
        context.getContentResolver().notifyChange(MicroAppItemsContract.CONTENT_URI, null);
        // The empty string counts as "no version" to the IntentUtils.isEmpty checks in
        // onFetchMyAppList.
        saveCollectVersion("");
        onAuthenticateSuccess();
    }

    /**
     * Missing keys come back as "" rather than null, so callers test the result with
     * IntentUtils.isEmpty.
     */
    public String getPreference(String key) {
        return preferences.getString(key, "");
    }

    /**
     * Holds the appsVersion from the last successful app-list response. It is sent back as
     * "version" on the next app-list fetch and is cleared to "" on unbind.
     */
    public void saveCollectVersion(String versionName) {
        PrefsUtils.apply(preferences.edit().putString("micro_apps_collect_version", versionName));
    }

    /**
     * Returns the coverImg URL that onFetchMicroConfiguration saved, or null if none has been
     * saved yet.
     */
    public String getBannerUrl() {
        return PreferenceHelper.getPreferences(context).getString("banner_url", null);
    }

    /**
     * Rebuilds a BannerInfo from the JSON that queryBanner stored under "banner_info" and that
     * checkMicroItem may have patched. It returns null when nothing is stored, and also when any
     * of the seven fields is missing or has the wrong type, because the JSONException is caught
     * and dropped.
     */
    public BannerInfo getBannerInfo() {
        String bannerInfo = PreferenceHelper.getPreferences(context).getString("banner_info", null);
        if (!IntentUtils.isEmpty(bannerInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(bannerInfo);
                BannerInfo eventInfo = new BannerInfo();
                eventInfo.notifyCount = jsonObject.getInt("notifyCnt");
                eventInfo.microAppId = jsonObject.getInt("microAppId");
                eventInfo.name = jsonObject.getString("name");
                eventInfo.notifyEliminateType = jsonObject.getString("notifyEliminateType");
                eventInfo.notifyType = jsonObject.getString("notifyType");
                eventInfo.type = jsonObject.getString("type");
                eventInfo.url = jsonObject.getString("url");
                return eventInfo;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Fetches the banner app's details, at most once per five minutes unless flag is set. Unlike
     * the other two fetches, the timestamp is moved only when a request passes. Example: with the
     * last fetch at t=0, an unforced request at 4 min returns, and one at 6 min (360000 > 300000)
     * proceeds. At exactly 300000 ms this check fails, while the config and app-list checks pass.
     */
    @Subscribe
    public void queryBanner(QueryBannerRequest bannerQuery) {
        // With no logged-in user nothing happens and the timestamp is left alone, so the first
        // request after login is not throttled by it.
        if (DxContext.getInstance().getUid() != 0) {
            if (!bannerQuery.flag) {
                // Math.abs counts the gap by its size, so a clock moved backwards by more than the
                // interval also lets the request through.
                if (Math.abs(System.currentTimeMillis() - lastBannerFetchTime) > refreshIntervalMs) {
                    lastBannerFetchTime = System.currentTimeMillis();
                }else{
                    return;
                }
            }else {
                lastBannerFetchTime = System.currentTimeMillis();
            }
            // The banner endpoint is called with an empty JSON body.
            JSONObject jsonObject = new JSONObject();
            ConfigRequest bannerRequest = new ConfigRequest(AppApiUrls.getBannerAppInfoUrl(), jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    BannerInfoHolder eventInfoHolder = new BannerInfoHolder();
                    try {
                        DxLog.logForObject(this, jsonObject.toString());
                        int code = jsonObject.getInt("code");
                        // Any other code, or any missing field below, ends the handler without
                        // posting a BannerInfoHolder.
                        if (code == 200) {
                            JSONObject bannerObj = jsonObject.getJSONObject("data");
                            // The raw "data" object is saved before its fields are read. If one of
                            // them is missing, the stored copy stays but nothing is posted, and
                            // getBannerInfo will later return null for it.
                            PreferenceHelper.getPreferences(context).edit().putString("banner_info", bannerObj.toString()).commit();
                            BannerInfo eventInfo = new BannerInfo();
                            eventInfo.microAppId = bannerObj.getInt("microAppId");
                            eventInfo.name = bannerObj.getString("name");
                            eventInfo.type = bannerObj.getString("type");
                            eventInfo.url = bannerObj.getString("url");
                            eventInfo.notifyType = bannerObj.getString("notifyType");
                            eventInfo.notifyEliminateType = bannerObj.getString("notifyEliminateType");
                            eventInfo.notifyCount = bannerObj.getInt("notifyCnt");
                            eventInfoHolder.eventInfo = eventInfo;
                            // Subscribers on mainBus receive the parsed banner. It carries the
                            // same fields getBannerInfo rebuilds from the saved copy.
                            mainBus.post(eventInfoHolder);
                        }
                    } catch (Exception e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError requestError) {
                    requestError.printStackTrace();
                }
            });
            // Only enqueues the request. The listeners above run later, when Volley delivers the
            // response or error.
            requestQueue.add(bannerRequest);
        }
    }

    /**
     * 获取用户应该显示的应用配置
     */
    @Subscribe
    public void onFetchMicroConfiguration(FetchMicroAppConfigRequest fetchConfigRequest) {
        // Loads the user's per-app display config (badge count, order, status, new flag). Unlike
        // queryBanner, every request that passes the throttle sets the timestamp. Example: forced
        // at t=0, an unforced request at 3 min (180000 < 300000) returns, and one at 5 min or
        // later proceeds.
        lastUserId = DxContext.getInstance().getUid();
        if (lastUserId != 0) {
            if (!fetchConfigRequest.flag) {
                if (Math.abs(System.currentTimeMillis() - lastMicroConfigFetchTime) < refreshIntervalMs)
                    return;
            }
            lastMicroConfigFetchTime = System.currentTimeMillis();

            //获取本地的版本信息
            String version = getPreference(configVersionKey);
            Map<String, String> params = new HashMap<String, String>();
            // The "ver" parameter is sent only when a config version is stored, so a new install
            // sends an empty body.
            if (!IntentUtils.isEmpty(version)) {
                params.put("ver", version);
            }

            ConfigRequest request = new ConfigRequest(AppApiUrls.getMyAppProfilesUrl(), new JSONObject(params), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        try {
                            // "data" is read before "code", so a response without a data object
                            // throws into the catch below whatever its code.
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            int code = jsonObject.getInt("code");
                            // toString(4) pretty-prints the response with four-space indents for
                            // the log.
                            DxLog.logForObject(MicroAppConfigManager.this, jsonObject.toString(4));
                            if (code == 200) {
                                // 处理通告的缩略图
                                if (dataObj.has("coverImg")) {
                                    // Saved under "banner_url" for getBannerUrl and also posted at
                                    // once as a ValueHolder, so a visible view can update without
                                    // reading preferences.
                                    String url = dataObj.getString("coverImg");
                                    PreferenceHelper.getPreferences(context).edit().putString("banner_url", url).commit();
                                    ValueHolder valueHolder = new ValueHolder();
                                    valueHolder.value = url;
                                    mainBus.post(valueHolder);
                                }

                                List<ContentValues> valuesList = new ArrayList<ContentValues>();
                                // "apps" is an object keyed by app id; each value must have
                                // notifyCnt, order, status and isNew. Example:
                                // {"12":{"notifyCnt":3,"order":1,"status":0,"isNew":true}} becomes
                                // one row with id "12", count 3, priority 1, status 0, is_new
                                // true. A missing field throws before any delete, leaving the
                                // table as it was.
                                if (dataObj.has("apps")) {
                                    JSONObject appObj = dataObj.getJSONObject("apps");
                                    Iterator<String> it = appObj.keys();
                                    while (it.hasNext()) {
                                        String appId = it.next();
                                        JSONObject item = appObj.getJSONObject(appId);
                                        int count = item.getInt("notifyCnt");
                                        int priority = item.getInt("order");
                                        int status = item.getInt("status");
                                        boolean isNew = item.getBoolean("isNew");
                                        ContentValues values = new ContentValues();
                                        values.put("id", appId);
                                        values.put("count", count);
                                        values.put("priority", priority);
                                        values.put("status", status);
                                        values.put("is_new", isNew);
                                        valuesList.add(values);
                                    }
                                }
                                // The table is replaced rather than merged: all old rows are
                                // deleted and the new ones inserted. bulkInsert takes an array,
                                // hence the copy out of the list.
                                if (valuesList.size() > 0) {
                                    ContentValues[] values = new ContentValues[valuesList.size()];
                                    for (int i = 0; i < valuesList.size(); i++) {
                                        values[i] = valuesList.get(i);
                                    }
                                    context.getContentResolver().delete(MicroConfigContract.CONTENT_URI, null, null);
                                    context.getContentResolver().bulkInsert(MicroConfigContract.CONTENT_URI, values);
                                } else {
                                    // A code-200 response with an absent or empty "apps" clears
                                    // the config table.
                                    context.getContentResolver().delete(MicroConfigContract.CONTENT_URI, null, null);
                                }
                                // Observers of the combined items URI requery after either branch.
                                context.getContentResolver().notifyChange(MicroAppItemsContract.CONTENT_URI, null);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError requestError) {
                    requestError.printStackTrace();
                }
            });
            requestQueue.add(request);
        }
    }

    /**
     * 获取用户的应用列表
     */
    @Subscribe
    public void onFetchMyAppList(FetchMyAppListRequest event) {
        // Loads the user's collected app list, throttled like the config fetch and bypassed when
        // force is set. The collect version is captured as final because both listeners read it
        // later, to skip unchanged lists and to decide whether a failure is reported.
        lastUserId = DxContext.getInstance().getUid();
        if (lastUserId != 0) {
            if (!event.force) {
                if (Math.abs(System.currentTimeMillis() - lastMyAppsFetchTime) < refreshIntervalMs)
                    return;
            }
            lastMyAppsFetchTime = System.currentTimeMillis();
            final String collectVersion = getPreference("micro_apps_collect_version");
            Map<String, String> params = new HashMap<String, String>();
            // The "version" parameter is sent only when a version is stored, which is not the case
            // after unbind or on a first run.
            if (!IntentUtils.isEmpty(collectVersion)) {
                params.put("version", collectVersion);
            }
            ConfigRequest apiRequest = new ConfigRequest(AppApiUrls.getMyAppsUrl(), new JSONObject(params), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        try {
                            DxLog.logForObject(this, "================================================onFetchMyAppList:" + jsonObject.toString());
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                // "appsVersion" is required. Without it the response throws into
                                // the catch, and the table and stored version stay unchanged.
                                String appVersion = dataObj.getString("appsVersion");
                                List<ContentValues> valuesList = new ArrayList<ContentValues>();
                                if (dataObj.has("apps")) {
                                    JSONArray appArray = dataObj.getJSONArray("apps");
                                    // The server reporting the stored version with an empty array
                                    // means nothing changed. The handler returns without touching
                                    // the table, saving the version or posting SUCCESS.
                                    if (IntentUtils.isEqual(appVersion, collectVersion) && appArray.length() == 0)
                                        return;
                                    if (appArray != null && appArray.length() != 0) {
                                        for (int i = 0; i < appArray.length(); i++) {
                                            JSONObject jsonObject1 = appArray.getJSONObject(i);
                                            ContentValues values = new ContentValues();
                                            // microAppId is read as a string and parsed. A
                                            // non-numeric value throws NumberFormatException,
                                            // which the catch below handles like any other parse
                                            // failure.
                                            values.put("id", Integer.valueOf(jsonObject1.getString("microAppId")));
                                            values.put("name", jsonObject1.getString("name"));
                                            values.put("icon", jsonObject1.getString("logo"));
                                            values.put("uri", jsonObject1.getString("url"));
                                            values.put("description", jsonObject1.getString("desc"));
                                            values.put("show_type", jsonObject1.getString("notifyType"));
                                            // devAccount and devOrg are optional here and simply
                                            // left out of the row. Every other field is required.
                                            if (jsonObject1.has("devAccount"))
                                                values.put("account", jsonObject1.getString("devAccount"));
                                            if (jsonObject1.has("devOrg"))
                                                values.put("org", jsonObject1.getString("devOrg"));
                                            values.put("type", jsonObject1.getString("type"));
                                            values.put("eleminate_type", jsonObject1.getString("notifyEliminateType"));
                                            valuesList.add(values);
                                        }
                                    }
                                }
                                // A code-200 response whose "apps" is absent, or is empty with a
                                // new version, clears the application table.
                                if (valuesList.size() > 0) {
                                    context.getContentResolver().delete(MicroApplicationColumns.CONTENT_URI, null, null);
                                    ContentValues[] values = new ContentValues[valuesList.size()];
                                    for (int i = 0; i < valuesList.size(); i++) {
                                        values[i] = valuesList.get(i);
                                    }
                                    context.getContentResolver().bulkInsert(MicroApplicationColumns.CONTENT_URI, values);
                                } else {
                                    context.getContentResolver().delete(MicroApplicationColumns.CONTENT_URI, null, null);
                                }
                                context.getContentResolver().notifyChange(MicroAppItemsContract.CONTENT_URI, null);
                                // The version is saved only after the table holds the matching
                                // list, so the next request reports the version actually stored.
                                saveCollectVersion(appVersion);
                                mainBus.post(new ResultResponse(ResultStatus.SUCCESS));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Parse failures are reported only when no version was stored at
                            // request time, as after unbind. Otherwise the table and version are
                            // left as they were and nothing is posted.
                            if (IntentUtils.isEmpty(collectVersion))
                                mainBus.post(new ResultResponse(ResultStatus.ERROR));
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError requestError) {
                    requestError.printStackTrace();
                    // Network errors follow the same rule: an ERROR result is posted only if no
                    // collect version was stored when the request was built.
                    if (IntentUtils.isEmpty(collectVersion)) {
                        mainBus.post(new ResultResponse(ResultStatus.ERROR));
                    }
                }
            });
            requestQueue.add(apiRequest);
        }
    }

    /**
     * 整理配置的上传
     */
    @Subscribe
    public void sortAppItems(final IdLists event) {
        // Uploads a new app order only when it differs from the old one. removedIds holds the
        // previous order and addedIds the new one. An update is needed when the old list is null,
        // the sizes differ, or any position differs. Example: old [3,5,7] and new [3,7,5] differ
        // at positions 1 and 2, so [3,7,5] is sent. Equal lists send nothing and post nothing.
        JSONObject jsonObject;
        JSONArray orders = new JSONArray();
        try {
            boolean needUpdate = false;
            List<Integer> oldPriorityList = event.removedIds;
            List<Integer> newPirorityList = event.addedIds;
            if (oldPriorityList == null || oldPriorityList.size() != newPirorityList.size()) {
                needUpdate = true;
            } else {
                for (int i = 0; i < newPirorityList.size(); i++) {
                    if (oldPriorityList != null) {
                        if (!oldPriorityList.get(i).equals(newPirorityList.get(i))) {
                            needUpdate = true;
                        }
                    }
                }
            }
            if (needUpdate) {
                // The server receives the ids as a JSON array in their new display order under
                // "orders".
                for (int i = 0; i < event.addedIds.size(); i++) {
                    orders.put(i, event.addedIds.get(i));
                }
                jsonObject = new JSONObject();
                jsonObject.put("orders", orders);

                ConfigRequest request = new ConfigRequest(AppApiUrls.getAppReorderUrl(), jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            DxLog.logForObject(MicroAppConfigManager.this, jsonObject.toString(4));
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                // On success, local priorities are rewritten 1-based in list
                                // order. Example: [3,7,5] gives id 3 priority 1, id 7 priority 2
                                // and id 5 priority 3. Success posts no event, so observers learn
                                // of it only through the URI notification.
                                for (int i = 0; i < event.addedIds.size(); i++) {
                                    ContentValues values = new ContentValues();
                                    values.put("priority", i + 1);
                                    context.getContentResolver().update(MicroConfigContract.CONTENT_URI, values, "id=?", new String[]{String.valueOf(event.addedIds.get(i))});
                                }
                                context.getContentResolver().notifyChange(MicroAppItemsContract.CONTENT_URI, null);
                            }
                        } catch (Exception e) {
                            // A missing "code" or a failed update posts an ERROR result. A code
                            // other than 200 posts nothing.
                            EmptyResponse sortingConfigErrorEvent = new EmptyResponse();
                            sortingConfigErrorEvent.status = ResultStatus.ERROR;
                            mainBus.post(sortingConfigErrorEvent);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError requestError) {
                        EmptyResponse sortingConfigErrorEvent = new EmptyResponse();
                        sortingConfigErrorEvent.status = ResultStatus.ERROR;
                        mainBus.post(sortingConfigErrorEvent);
                    }
                });
                requestQueue.add(request);
            }
        } catch (Exception e) {
            // Reached when the lists cannot be compared or the body cannot be built, for example
            // when addedIds is null.
            EmptyResponse sortingConfigErrorEvent = new EmptyResponse();
            sortingConfigErrorEvent.status = ResultStatus.ERROR;
            mainBus.post(sortingConfigErrorEvent);
        }
    }

    /**
     * 用户添加应用
     */
    @Subscribe
    public void addAppItems(final AddMicroAppRequest event) {
        // Adds the app event.value to the user's set. The reply event always carries that id in
        // its code field, so a listener can match it to the request.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("microAppId", event.value);
            ConfigRequest request = new ConfigRequest(AppApiUrls.getAppAddUrl(), jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    VersionedRequest addAppItemsEvent = new VersionedRequest();
                    addAppItemsEvent.code = event.value;
                    try {
                        int code = jsonObject.getInt("code");
                        DxLog.logForObject(this, jsonObject.toString());
                        // On success, both the config and the app-list fetches are forced so the
                        // new app appears. The app's market row is set to status -1, and the
                        // market URI is notified.
                        if (code == 200) {
                            addAppItemsEvent.status = ResultStatus.SUCCESS;
                            FetchMicroAppConfigRequest fetchConfigRequest = new FetchMicroAppConfigRequest();
                            fetchConfigRequest.flag = true;
                            eventBus.post(fetchConfigRequest);
                            FetchMyAppListRequest successFlag = new FetchMyAppListRequest();
                            successFlag.force = true;
                            eventBus.post(successFlag);
                            ContentValues values = new ContentValues();
                            values.put("status", -1);
                            context.getContentResolver().update(MicroMarketContract.CONTENT_URI, values, "id=?", new String[]{String.valueOf(event.value)});
                            context.getContentResolver().notifyChange(MicroMarketContract.CONTENT_URI, null);
                        } else {
                            // A rejection posts ERROR with the server's "msg" text and its result
                            // code in count.
                            addAppItemsEvent.status = ResultStatus.ERROR;
                            addAppItemsEvent.message = jsonObject.getString("msg");
                            if (jsonObject.has("code"))
                                addAppItemsEvent.count = jsonObject.getInt("code");
                        }
                    } catch (Exception e) {
                        // A missing "msg" or "code" still leads to a post, because the post below
                        // follows the try/catch.
                        addAppItemsEvent.status = ResultStatus.ERROR;
                    }
                    mainBus.post(addAppItemsEvent);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError requestError) {
                    VersionedRequest addAppItemsErrorEvent = new VersionedRequest();
                    addAppItemsErrorEvent.status = ResultStatus.ERROR;
                    addAppItemsErrorEvent.code = event.value;
                    mainBus.post(addAppItemsErrorEvent);
                }
            });
            requestQueue.add(request);
        } catch (Exception e) {
        }


    }

    /**
     * 用户删除应用
     */
    @Subscribe
    public void deleteAppItems(final DeleteMicroAppRequest event) {
        // Removes app event.appId from the user's set and posts a DeleteAppItemsResult for every
        // outcome: success, rejection, malformed reply, network error and body-building failure.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("microAppId", event.appId);
            ConfigRequest request = new ConfigRequest(AppApiUrls.getAppDeleteUrl(), jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    DeleteAppItemsResult deleteAppItems = new DeleteAppItemsResult();
                    try {
                        DxLog.logForObject(this, "================================================deleteAppItems:microAppId:" + event.appId + "==response" + jsonObject.toString());
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            deleteAppItems.status = ResultStatus.SUCCESS;
                            // Only the matching row is deleted from the application table. The
                            // config and market tables are not touched here.
                            context.getContentResolver().delete(MicroApplicationColumns.CONTENT_URI, "id=?", new String[]{String.valueOf(event.appId)});
                            context.getContentResolver().notifyChange(MicroAppItemsContract.CONTENT_URI, null);
                        } else {
                            // On a rejection only the server message is filled in.
                            deleteAppItems.content = jsonObject.getString("msg");
                        }
                        mainBus.post(deleteAppItems);
                    } catch (Exception e) {
                        deleteAppItems.status = ResultStatus.ERROR;
                        mainBus.post(deleteAppItems);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError requestError) {
                    DeleteAppItemsResult deleteAppItems = new DeleteAppItemsResult();
                    deleteAppItems.status = ResultStatus.ERROR;
                    mainBus.post(deleteAppItems);
                }
            });
            requestQueue.add(request);
        } catch (Exception e) {
            DeleteAppItemsResult deleteAppItems = new DeleteAppItemsResult();
            deleteAppItems.status = ResultStatus.ERROR;
            mainBus.post(deleteAppItems);
        }
    }

    /**
     * 点击置为已读
     */
    @Subscribe
    public void checkMicroItem(final CheckMicroItemEvent event) {
        // Tells the server an app was opened and runs only while authenticated. microAppId is
        // always sent; "isNew" is "false" only if the item was new, and "notifyCnt" is "0" only if
        // a badge was shown. Example: wasNew true and badgeShown false send
        // {"microAppId":"12","isNew":"false"}.
        if (event != null && DxContext.getInstance().isAuthenticated()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("microAppId", String.valueOf(event.appId));

            if (event.wasNew) {
                params.put("isNew", "false");
            }

            if (event.badgeShown) {
                params.put("notifyCnt", "0");
            }

            ConfigRequest request = new ConfigRequest(AppApiUrls.getUpdateProfileUrl(), new JSONObject(params), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        DxLog.logForObject(this, jsonObject.toString());
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            //通告请求
                            if (bannerAppId == -1) {
                                BannerInfo bannerInfo = getBannerInfo();
                                if (bannerInfo != null) {
                                    bannerAppId = bannerInfo.microAppId;
                                }
                            }

                            // The banner app's state lives in preferences rather than the config
                            // table, so its badge is cleared by setting notifyCnt to 0 in the
                            // stored JSON.
                            if (event.appId == bannerAppId) {
                                String bannerInfo = PreferenceHelper.getPreferences(context).getString("banner_info", null);
                                if (!IntentUtils.isEmpty(bannerInfo)) {
                                    JSONObject bannerObj = new JSONObject(bannerInfo);
                                    bannerObj.put("notifyCnt", 0);
                                    PreferenceHelper.getPreferences(context).edit().putString("banner_info", bannerObj.toString()).commit();
                                    Size spaceChanging = new Size();
                                    spaceChanging.width = 0;
                                    spaceChanging.height = event.appId;
                                }
                            } else {
                                // Other apps have only the flags that were sent cleared in their
                                // config row, so the local row matches what the server was told.
                                ContentValues values = new ContentValues();
                                if (event.wasNew) {
                                    values.put("is_new", 0);
                                }
                                if (event.badgeShown) {
                                    values.put("count", 0);
                                }

                                context.getContentResolver().update(MicroConfigContract.CONTENT_URI, values, "id=?", new String[]{String.valueOf(event.appId)});
                                context.getContentResolver().notifyChange(MicroAppItemsContract.CONTENT_URI, null);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError requestError) {

                }
            });
            requestQueue.add(request);
        }
    }

    /**
     * Id of the banner app as last resolved by checkMicroItem. -1 means not yet resolved.
     */
    int bannerAppId = -1;

    /**
     * 获取应用市场
     */
    @Subscribe
    public void getMarketApps(final GetMarketAppsEvent event) {
        // Loads the app market while authenticated and replaces the market table with the result.
        // Unlike the app list, every field is required here, including devAccount, devOrg, order,
        // cts and status. Any missing field aborts the whole reply before the delete, leaving the
        // old rows.
        if (DxContext.getInstance().isAuthenticated()) {
            ConfigRequest request = new ConfigRequest(AppApiUrls.getMarketAppsUrl(), new JSONObject(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        if (jsonObject != null) {
                            DxLog.logForObject(this, "================================================getMarketApps:" + jsonObject.toString());
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                List<ContentValues> valuesList = new ArrayList<ContentValues>();
                                if (dataObj.has("apps")) {
                                    JSONArray appArray = dataObj.getJSONArray("apps");
                                    if (appArray != null && appArray.length() > 0) {
                                        for (int i = 0; i < appArray.length(); i++) {
                                            JSONObject jsonObject1 = appArray.getJSONObject(i);
                                            ContentValues values = new ContentValues();
                                            values.put("id", Integer.valueOf(jsonObject1.getString("microAppId")));
                                            values.put("name", jsonObject1.getString("name"));
                                            values.put("icon", jsonObject1.getString("logo"));
                                            values.put("uri", jsonObject1.getString("url"));
                                            values.put("description", jsonObject1.getString("desc"));
                                            values.put("account", jsonObject1.getString("devAccount"));
                                            values.put("org", jsonObject1.getString("devOrg"));
                                            // The market priority is stored from "order" as a
                                            // string, while the config table receives order as an
                                            // int.
                                            values.put("priority", jsonObject1.getString("order"));
                                            values.put("cts", jsonObject1.getLong("cts"));
                                            values.put("status", jsonObject1.getInt("status"));
                                            values.put("type", jsonObject1.getString("type"));
                                            valuesList.add(values);
                                            System.out.println("name_" + jsonObject1.getString("name") + "__" + jsonObject1.getInt("microAppId") + "__" + jsonObject1.getInt("status"));
                                        }
                                    }
                                }
                                // A code-200 reply with no apps clears the market table. Only the
                                // market URI is notified, not the combined items URI.
                                if (valuesList.size() > 0) {
                                    ContentValues[] values = new ContentValues[valuesList.size()];
                                    for (int i = 0; i < valuesList.size(); i++) {
                                        values[i] = valuesList.get(i);
                                    }
                                    context.getContentResolver().delete(MicroMarketContract.CONTENT_URI, null, null);
                                    context.getContentResolver().bulkInsert(MicroMarketContract.CONTENT_URI, values);
                                } else {
                                    context.getContentResolver().delete(MicroMarketContract.CONTENT_URI, null, null);
                                }
                                context.getContentResolver().notifyChange(MicroMarketContract.CONTENT_URI, null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError requestError) {
                    requestError.printStackTrace();
                }
            });
            requestQueue.add(request);
        }
    }

    /**
     * Handles the ItemBatch that onAck posts, setting each listed app's badge count in the config
     * table. Because this is an update, ids with no existing row are not inserted. Example: items
     * for apps 12 (count 2) and 40 (count 0) change those two rows, followed by one notification.
     */
    @Subscribe
    public void micoConfigChange(ItemBatch itemBatch) {
        if (itemBatch.items != null && itemBatch.items.size() > 0) {
            for (MicroAppNotifier item : itemBatch.items) {
                ContentValues values = new ContentValues();
                values.put("id", item.appId);
                values.put("count", item.count);
                // Each row is matched on id, and the id value written back is the one it already
                // holds.
                context.getContentResolver().update(MicroConfigContract.CONTENT_URI, values, "id=?", new String[]{String.valueOf(item.appId)});
            }
            context.getContentResolver().notifyChange(MicroAppItemsContract.CONTENT_URI, null);
        }
    }

    @Subscribe
    public void applyAuthority(final ApplyAuthorityRequest errorEvent) {
        // Requests access to app errorEvent.code, with errorEvent.message sent as the reason.
        // Every outcome posts exactly one AuthApplyResult. On success the app's market row is set
        // to status 1 and the combined items URI is notified.
        Map<String, String> params = new HashMap<String, String>();
        params.put("microAppId", String.valueOf(errorEvent.code));
        params.put("reason", errorEvent.message);
        ConfigRequest request = new ConfigRequest(AppApiUrls.getAuthApplyUrl(), new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    DxLog.logForObject(this, jsonObject.toString());
                    int code = jsonObject.getInt("code");
                    AuthApplyResult textRequest = new AuthApplyResult();
                    if (code == 200) {
                        textRequest.status = ResultStatus.SUCCESS;
                        ContentValues values = new ContentValues();
                        values.put("status", 1);
                        context.getContentResolver().update(MicroMarketContract.CONTENT_URI, values, "id=?", new String[]{String.valueOf(errorEvent.code)});
                        context.getContentResolver().notifyChange(MicroAppItemsContract.CONTENT_URI, null);
                    } else {
                        textRequest.status = ResultStatus.ERROR;
                        // A rejection carries the server's "msg" text back to the caller.
                        textRequest.text = jsonObject.getString("msg");
                    }
                    mainBus.post(textRequest);
                } catch (Exception e) {
                    AuthApplyResult textRequest = new AuthApplyResult();
                    textRequest.status = ResultStatus.ERROR;
                    mainBus.post(textRequest);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError requestError) {
                AuthApplyResult textRequest = new AuthApplyResult();
                textRequest.status = ResultStatus.ERROR;
                mainBus.post(textRequest);
            }
        });
        requestQueue.add(request);
    }

    @Override
    public void onAck(DataMessage message) {
        // Decodes a push message whose data is Base64 JSON. Only type "notify" with a
        // data.notifiers array is handled. A notifier for the stored banner app updates the
        // BannerInfo in memory and posts it on mainBus without saving it. Every other notifier is
        // collected into one ItemBatch for micoConfigChange.
        if (message.data != null) {
            String msg = new String(Base64.decode(message.data, Base64.DEFAULT));
            DxLog.logForObject(this, "onRecvMessage json : " + msg);
            try {
                JSONObject jsonObject = new JSONObject(msg);
                boolean isNotify = IntentUtils.isEqual(jsonObject.getString("type"), "notify");
                if (isNotify) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    if (jsonObject1.has("notifiers")) {
                        JSONArray array = jsonObject1.getJSONArray("notifiers");
                        ArrayList<MicroAppNotifier> updateEvents = new ArrayList<MicroAppNotifier>();
                        for (int i = 0; i < array.length(); i++) {
                            // Each notifier needs appId and count. Non-banner notifiers also need
                            // notifyEliminateType and notifyShowType, and a missing one aborts the
                            // loop, so none of the collected notifiers are posted.
                            JSONObject caclulateFee = array.getJSONObject(i);
                            int level = caclulateFee.getInt("appId");
                            // The stored banner is reread for every notifier. With no banner
                            // stored, every notifier goes into the batch.
                            BannerInfo eventInfo = getBannerInfo();
                            if (eventInfo != null && eventInfo.microAppId == level) {
                                eventInfo.notifyCount = caclulateFee.getInt("count");
                                if (caclulateFee.has("notifyEliminateType"))
                                    eventInfo.notifyEliminateType = caclulateFee.getString("notifyEliminateType");
                                if (caclulateFee.has("notifyShowType"))
                                    eventInfo.notifyType = caclulateFee.getString("notifyShowType");
                                BannerInfoHolder eventInfoHolder = new BannerInfoHolder();
                                eventInfoHolder.eventInfo = eventInfo;
                                mainBus.post(eventInfoHolder);
                            } else {
                                MicroAppNotifier updateEvent = new MicroAppNotifier();
                                updateEvent.appId = caclulateFee.getInt("appId");
                                updateEvent.count = caclulateFee.getInt("count");
                                updateEvent.eliminateType = caclulateFee.getString("notifyEliminateType");
                                updateEvent.showType = caclulateFee.getString("notifyShowType");
                                updateEvents.add(updateEvent);
                            }
                        }
                        if (updateEvents.size() > 0) {
                            ItemBatch event = new ItemBatch();
                            event.items = updateEvents;
                            // The batch goes on eventBus rather than mainBus, which is the bus
                            // whose ItemBatch event micoConfigChange handles.
                            eventBus.post(event);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe
    public void microAppAuth(final MicroAppAuthEvent event) {
        // Exchanges an app key and a JS access token for a server verdict. The reply is mapped
        // onto MicroAppAuthResponse by Gson. The caller's callBack, key and token are then copied
        // in, so whoever handles the post can route it back to the right caller.
        Map<String, String> params = new HashMap<String, String>();
        params.put("appKey", event.appKey);
        params.put("jsAccessToken", event.jsAccessToken);
        DxLog.logForObject(this, "MicroAppAuthRequest:" + event.toString());
        ConfigRequest request = new ConfigRequest(AppApiUrls.getJssdkTokenUrl(), new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    MicroAppAuthResponse microAppAuthResponse = new Gson().fromJson(jsonObject.toString(), MicroAppAuthResponse.class);
                    microAppAuthResponse.callBack = event.callBack;
                    microAppAuthResponse.appId = event.appKey;
                    microAppAuthResponse.token = event.jsAccessToken;
                    DxLog.logForObject(this, "microAppAuthResponse==" + microAppAuthResponse.toString());
                    mainBus.post(microAppAuthResponse);
                } else {
                    // A null reply or a network error posts a response with only these three
                    // fields set, so the waiting caller is still called back.
                    MicroAppAuthResponse microAppAuthResponse = new MicroAppAuthResponse();
                    microAppAuthResponse.callBack = event.callBack;
                    microAppAuthResponse.appId = event.appKey;
                    microAppAuthResponse.token = event.jsAccessToken;
                    mainBus.post(microAppAuthResponse);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError requestError) {
                MicroAppAuthResponse microAppAuthResponse = new MicroAppAuthResponse();
                microAppAuthResponse.callBack = event.callBack;
                microAppAuthResponse.appId = event.appKey;
                microAppAuthResponse.token = event.jsAccessToken;
                mainBus.post(microAppAuthResponse);
            }
        });
        requestQueue.add(request);
    }
}
