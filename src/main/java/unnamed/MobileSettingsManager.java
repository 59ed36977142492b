/*
 * Keeps per-uid chat setting values, phone-call settings and mobile numbers, filling them through
 * server requests added to requestQueue. Chat setting values live in settingsCache, which mirrors
 * the ChatSettingsColumns table. loadChatSettings fills the cache from that table and then from a
 * bulk server query. isUidEnabled posts a ChatSettingsQuery for a missing uid, and
 * queryChatSettings fetches that one value, using pendingUids to keep a single request per uid.
 * Mobile numbers go into the "mobiles" preferences file through requestMobileNumber, which runs
 * one request at a time and ends each accepted request by posting a VcardStatus.
 */
package unnamed;

import com.google.inject.Inject;

import com.google.inject.Singleton;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import com.sankuai.xmpp.db.ChatSettingsColumns;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class MobileSettingsManager extends ApiParamsController
{
    /**
     * Setting value per uid, keyed by the uid's decimal string, so uid 42 is stored under "42".
     * isUidEnabled treats only the value 1 as enabled.
     */
    final ConcurrentHashMap<String, Integer> settingsCache;
    /**
     * Uids whose single-value query is in flight. Each uid is added just before its request is
     * queued and removed on every response and error path.
     */
    final HashSet<Long> pendingUids;
    /**
     * Holds the mobile numbers that requestMobileNumber writes and getMobileNumber reads.
     */
    final SharedPreferences prefs;
    /**
     * True while a mobile number request is in flight. Every callback clears it, and
     * requestMobileNumber drops any VcardKey that arrives while it is set.
     */
    boolean requestingMobile;
    
    @Inject
    public MobileSettingsManager(final Context context, final MainThreadEventBus eventBus, final AsyncEventBus asyncEventBus, final SdkManager sdkManager) {
        super(context, eventBus, asyncEventBus, sdkManager);
        this.settingsCache = new ConcurrentHashMap<String, Integer>();
        this.pendingUids = new HashSet<Long>();
        // This file is separate from this.preferences and is keyed by uid.
        this.prefs = context.getSharedPreferences("mobiles", Context.MODE_PRIVATE);
    }
    
    /**
     * Answers from settingsCache alone: true only when the cached value is 1, so 0 or any other
     * value gives false. On a miss it returns false at once and posts a ChatSettingsQuery. Callers
     * therefore see false until the reply fills the cache, and a later call gives the real answer.
     */
    public boolean isUidEnabled(final long uid) {
        if (this.settingsCache.get(String.valueOf(uid)) != null) {
            if (this.settingsCache.get(String.valueOf(uid)) == 1) {
                return true;
            }
            return false;
        }
        else {
            // Not cached yet: ask the server unless a query is already running
            if (!this.pendingUids.contains(uid)) {
                final ChatSettingsQuery chatSettingsQuery = new ChatSettingsQuery();
                chatSettingsQuery.uid = uid;
                this.eventBus.post(chatSettingsQuery);
            }
            return false;
        }
    }
    
    @Override
    public void onAuthenticateSuccess() {
        super.onAuthenticateSuccess();
        // Posts the events that querySettingsRequest and loadChatSettings handle, so both loads
        // start right after authentication.
        this.eventBus.post(new QuerySettingsEvent());
        this.eventBus.post(new LoadChatSettingsEvent());
    }
    
    @Subscribe
    public void queryChatSettings(final ChatSettingsQuery chatSettingsQuery) {
        // isUidEnabled can post several queries for one uid before any is handled, so this check
        // lets only one reach the server at a time.
        if (!this.pendingUids.contains(chatSettingsQuery.uid)) {
            final HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
            // The uid is sent as the pubId string, so uid 42 goes out as "42".
            hashMap.put("pubId", String.valueOf(chatSettingsQuery.uid));
            final ConfigRequest request = new ConfigRequest(AppApiUrls.getBubbleTypeUrl(), new JSONObject(hashMap), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject jsonObject) {
                    // Every exit path of this callback removes the uid from pendingUids, so after
                    // a failed or empty answer a later isUidEnabled call can ask again.
                    if (jsonObject == null) {
                        MobileSettingsManager.this.pendingUids.remove(chatSettingsQuery.uid);
                        return;
                    }
                    try {
                        DxLog.logForObject(MobileSettingsManager.this, jsonObject.toString(4));
                        if (jsonObject.getInt("rescode") != 0) {
                            MobileSettingsManager.this.pendingUids.remove(chatSettingsQuery.uid);
                            return;
                        }
                        // The value goes to both the ChatSettingsColumns table and settingsCache,
                        // so loadChatSettings can restore it from the table later. A reply without
                        // data caches nothing.
                        if (jsonObject.has("data")) {
                            final int value = jsonObject.getJSONObject("data").getInt("value");
                            final ContentValues contentValues = new ContentValues();
                            contentValues.put("uid", chatSettingsQuery.uid);
                            contentValues.put("value", value);
                            MobileSettingsManager.this.context.getContentResolver().insert(ChatSettingsColumns.CONTENT_URI, contentValues);
                            MobileSettingsManager.this.settingsCache.put(String.valueOf(chatSettingsQuery.uid), value);
                        }
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    // Reached after success, after a reply without data, or after a caught
                    // exception.
                    MobileSettingsManager.this.pendingUids.remove(chatSettingsQuery.uid);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError requestError) {
                    MobileSettingsManager.this.pendingUids.remove(chatSettingsQuery.uid);
                    DxLog.logForObject(MobileSettingsManager.this, requestError.getMessage());
                }
            });
            // Marked pending before the request is queued, so the check above rejects repeats
            // while it runs.
            this.pendingUids.add(chatSettingsQuery.uid);
            this.requestQueue.add(request);
        }
    }
    
    @Subscribe
    public void loadChatSettings(final LoadChatSettingsEvent loadChatSettingsEvent) {
        // Fills settingsCache from every stored row before the server replies, so isUidEnabled can
        // answer from disk. A failing read stops the loop, but the cursor is still closed.
        final Cursor query = this.context.getContentResolver().query(ChatSettingsColumns.CONTENT_URI, null, null, null, null);
        if (query != null) {
            try {
                while (query.moveToNext()) {
                    final long uid = query.getLong(query.getColumnIndex("uid"));
                    final int value = query.getInt(query.getColumnIndex("value"));
                    this.settingsCache.put(String.valueOf(uid), value);
                }
            }
            catch (Exception ex) {}
            finally {
                query.close();
            }
        }
        // Sent with an empty body, unlike queryChatSettings. The reply is read as an array of
        // pid/value entries.
        final HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
        this.requestQueue.add(new ConfigRequest(AppApiUrls.getBubbleTypeUrl(), new JSONObject(hashMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                try {
                    DxLog.logForObject(MobileSettingsManager.this, jsonObject.toString(4));
                    if (jsonObject.getInt("rescode") != 0) {
                        return;
                    }
                    if (jsonObject.has("data")) {
                        final JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray != null) {
                            // Each entry's pid becomes the uid column and the cache key, so {pid:
                            // 7, value: 1} marks uid 7 enabled. All rows are written in one
                            // bulkInsert after the loop. A parse error partway therefore leaves
                            // the table unchanged, while cache entries already set remain.
                            final ContentValues[] array = new ContentValues[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                final long pid = jsonArray.getJSONObject(i).getLong("pid");
                                final int value = jsonArray.getJSONObject(i).getInt("value");
                                final ContentValues contentValues = new ContentValues();
                                contentValues.put("uid", pid);
                                contentValues.put("value", value);
                                array[i] = contentValues;
                                MobileSettingsManager.this.settingsCache.put(String.valueOf(pid), value);
                            }
                            MobileSettingsManager.this.context.getContentResolver().bulkInsert(ChatSettingsColumns.CONTENT_URI, array);
                        }
                    }
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError requestError) {
                DxLog.logForObject(MobileSettingsManager.this, requestError.getMessage());
            }
        }));
    }
    
    @Subscribe
    public void phoneCall(final PhoneCallRequest phoneCallRequest) {
        // Sends the callee uid as a string, plus both phone numbers.
        final HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
        hashMap.put("calledUid", String.valueOf(phoneCallRequest.calledUid));
        hashMap.put("callPhone", phoneCallRequest.callPhone);
        hashMap.put("calledPhone", phoneCallRequest.calledPhone);
        this.requestQueue.add(new ConfigRequest(AppApiUrls.getPhoneCallUrl(), new JSONObject(hashMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                try {
                    DxLog.logForObject(MobileSettingsManager.this, jsonObject.toString(4));
                    // A nonzero rescode posts ERROR at once.
                    if (jsonObject.getInt("rescode") != 0) {
                        final CallResultEvent callResultEvent = new CallResultEvent();
                        callResultEvent.status = ResultStatus.ERROR;
                        MobileSettingsManager.this.mainBus.post(callResultEvent);
                        return;
                    }
                    // The status starts as ERROR and becomes SUCCESS only when data.status is 1;
                    // status 0 or a missing status stays ERROR. A reply with no data object throws
                    // and is caught, so no event is posted. A null reply or a network error posts
                    // none either.
                    final CallResultEvent callResultEvent = new CallResultEvent();
                    callResultEvent.status = ResultStatus.ERROR;
                    final JSONObject data = jsonObject.getJSONObject("data");
                    if (data.has("status") && data.getInt("status") == 1) {
                        callResultEvent.status = ResultStatus.SUCCESS;
                    }
                    MobileSettingsManager.this.mainBus.post(callResultEvent);
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError requestError) {
                DxLog.logForObject(MobileSettingsManager.this, requestError.getMessage());
            }
        }));
    }
    
    @Subscribe
    public void querySettingsRequest(final QuerySettingsEvent querySettingsEvent) {
        final HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
        // Sent with an empty body; only the reply's freeMobile flag is used.
        this.requestQueue.add(new ConfigRequest(AppApiUrls.getSettingUrl(), new JSONObject(hashMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                try {
                    DxLog.logForObject(MobileSettingsManager.this, jsonObject.toString(4));
                    if (jsonObject.getInt("rescode") != 0) {
                        return;
                    }
                    final JSONObject data = jsonObject.getJSONObject("data");
                    if (data != null) {
                        if (data.has("freeMobile")) {
                            final boolean freeMobile = data.getBoolean("freeMobile");
                            // Stored under phone_call_verify with commit, which writes
                            // synchronously before returning. A reply without freeMobile keeps the
                            // old value.
                            MobileSettingsManager.this.preferences.edit().putBoolean("phone_call_verify", freeMobile).commit();
                        }
                    }
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError requestError) {
                DxLog.logForObject(MobileSettingsManager.this, requestError.getMessage());
            }
        }));
    }
    
    @Subscribe
    public void requestMobileNumber(final VcardKey vcardKey) {
        // A VcardKey that arrives while another request is in flight is dropped and gets no
        // VcardStatus.
        if (!this.requestingMobile) {
            final HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("targetUid", vcardKey.uid);
            // Device details are sent as a nested params object next to the target uid.
            final HashMap<String, Object> deviceParams = new HashMap<String, Object>();
            deviceParams.put("ai", (short)1);
            deviceParams.put("did", LoginSession.getInstance().getDeviceId());
            deviceParams.put("dm", Build.MODEL);
            deviceParams.put("dtk", "");
            deviceParams.put("pv", Build.VERSION.RELEASE);
            deviceParams.put("pt", "Android");
            deviceParams.put("manuf", Build.MANUFACTURER);
            deviceParams.put("sv", 1006007);
            hashMap.put("params", new JSONObject(deviceParams));
            final ConfigRequest request = new ConfigRequest(AppApiUrls.getMobileAccessUrl(), new JSONObject(hashMap), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject jsonObject) {
                    // A null reply still answers with whatever number and access status are
                    // already stored.
                    if (jsonObject == null) {
                        final VcardStatus vcardStatus = new VcardStatus();
                        vcardStatus.uid = vcardKey.uid;
                        vcardStatus.url = MobileSettingsManager.this.getMobileNumber(vcardStatus.uid);
                        // Access status defaults to 1 when none has been saved.
                        vcardStatus.status = MobileSettingsManager.this.preferences.getInt("mobileAccess", 1);
                        MobileSettingsManager.this.mainBus.post(vcardStatus);
                        MobileSettingsManager.this.requestingMobile = false;
                        return;
                    }
                    try {
                        DxLog.logForObject(MobileSettingsManager.this, "requestMobileNumber result:" + jsonObject.toString(4));
                        // This return still runs the finally block, so a failed rescode still
                        // posts the stored values and clears requestingMobile.
                        if (jsonObject.getInt("rescode") != 0) {
                            return;
                        }
                        final JSONObject data = jsonObject.getJSONObject("data");
                        final int status = data.getInt("status");
                        // The status is saved whatever its value. A number is stored only when the
                        // status is 1, so any other status keeps the earlier number for this uid.
                        MobileSettingsManager.this.preferences.edit().putInt("mobileAccess", status).commit();
                        if (status == 1) {
                            String mobile = data.getString("mobile");
                            // Numbers given as "86-..." get a leading "+"
                            if (mobile.startsWith("86-")) {
                                mobile = "+" + mobile;
                            }
                            // An empty number is not stored, which leaves any earlier entry in
                            // place.
                            if (!TextUtils.isEmpty(mobile)) {
                                PrefsUtils.apply(MobileSettingsManager.this.prefs.edit().putString(String.valueOf(vcardKey.uid), mobile));
                            }
                        }
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    finally {
                        // Runs on success, on a failed rescode and after any caught exception, so
                        // each reply posts the uid's stored number and status.
                        final VcardStatus vcardStatus = new VcardStatus();
                        vcardStatus.uid = vcardKey.uid;
                        vcardStatus.url = MobileSettingsManager.this.getMobileNumber(vcardStatus.uid);
                        vcardStatus.status = MobileSettingsManager.this.preferences.getInt("mobileAccess", 1);
                        MobileSettingsManager.this.mainBus.post(vcardStatus);
                        MobileSettingsManager.this.requestingMobile = false;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError requestError) {
                    // A network error clears the flag and posts the stored values, the same answer
                    // a null reply gets.
                    MobileSettingsManager.this.requestingMobile = false;
                    final VcardStatus vcardStatus = new VcardStatus();
                    vcardStatus.uid = vcardKey.uid;
                    vcardStatus.url = MobileSettingsManager.this.getMobileNumber(vcardStatus.uid);
                    vcardStatus.status = MobileSettingsManager.this.preferences.getInt("mobileAccess", 1);
                    MobileSettingsManager.this.mainBus.post(vcardStatus);
                }
            });
            // Set before queueing, so the guard above holds until a callback clears it.
            this.requestingMobile = true;
            this.requestQueue.add(request);
        }
    }
    
    /**
     * Returns null when no number has been stored for this uid.
     */
    final String getMobileNumber(final long uid) {
        return this.prefs.getString(String.valueOf(uid), null);
    }
}
