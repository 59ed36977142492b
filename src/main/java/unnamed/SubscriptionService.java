/*
 * Passes subscription events between the bus and SdkManager and keeps the local subscription table
 * in step with the server. Change requests go to the SDK. The SDK's answers come back through the
 * SubscribeResultListener methods, and each becomes a SubscriptionChangeResult on the main bus. A
 * list fetch asks the server for all subscriptions, replaces the table contents through the
 * content resolver, then posts a SubscriptionFetchResult. The public chat list load starts at the
 * same time, without waiting for that reply.
 */
package unnamed;

import com.google.inject.Inject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.ContentValues;
import android.content.Context;

import com.google.inject.Singleton;
import com.sankuai.xmpp.db.SubscriptionContract;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.SpecialIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class SubscriptionService extends ApiParamsController implements SubscribeResultListener {

    @Inject
    public SubscriptionService(Context context, MainThreadEventBus ui, AsyncEventBus bg, SdkManager sdkManager) {
        super(context, ui, bg, sdkManager);
        // Registration makes this singleton the receiver of every subscribe and unsubscribe answer
        // from the SDK.
        sdkManager.setSubscribeResultListener(this);
    }

    @Subscribe
    public void onFetchSubscriptionRequest(SubscriptionChangeRequest request) {
        // No result is posted here; the outcome arrives later in onSubscribeResult or
        // onUnsubscribeResult.
        if (request.subscribe) {
            sdkManager.addSubscribe(request.uid);
        } else {
            sdkManager.removeSubscribe(request.uid);
        }
    }

    @Override
    public void onSubscribeResult(long uid, int status) {
        DxLog.logForObject(this, uid + "---" + status);
        SubscriptionChangeResult result = new SubscriptionChangeResult();
        // Status 0 maps to SUCCESS and any other value, negative included, to ERROR. subscribe is
        // set true here and false in onUnsubscribeResult, so receivers can tell the two apart.
        if (status == 0) {
            result.status = ResultStatus.SUCCESS;
        } else {
            result.status = ResultStatus.ERROR;
        }
        result.subscribe = true;
        result.uid = uid;
        mainBus.post(result);
    }

    @Override
    public void onUnsubscribeResult(long uid, int status) {
        DxLog.logForObject(this, uid + "---" + status);
        SubscriptionChangeResult result = new SubscriptionChangeResult();
        if (status == 0) {
            result.status = ResultStatus.SUCCESS;
        } else {
            result.status = ResultStatus.ERROR;
        }
        result.subscribe = false;
        result.uid = uid;
        mainBus.post(result);
    }

    /**
     * Linear scan of SpecialIds.ids; true on the first equal entry, false for an empty array.
     */
    final boolean isSpecialUid(long uid) {
        boolean special = false;
        for (int i = 0; i < SpecialIds.ids.length; i++) {
            if (uid == SpecialIds.ids[i]) {
                special = true;
                break;
            }
        }

        return special;
    }

    @Subscribe
    public void onFetchSubscriptionRequest(FetchSubscriptionListRequest request) {
        // The request body is an empty JSON object.
        HashMap<String, String> httpParams = new HashMap<String, String>();
        ConfigRequest req = new ConfigRequest(AppApiUrls.getSubscribeUrl(),
                new JSONObject(httpParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (null != response) {
                    try {
                        int resCode = response.getInt("rescode");
                        if (resCode == 0) {
                            JSONObject json = response.getJSONObject("data");
                            JSONArray subsArray = null;
                            // Without a "subs" key the table is left untouched, yet SUCCESS is
                            // still posted below.
                            if (json.has("subs")) {
                                subsArray = json.getJSONArray("subs");
                                // A list that is present but empty clears the table, so a server
                                // reporting no subscriptions removes every local row.
                                if (subsArray != null && subsArray.length() != 0) {
                                    DxLog.logForObject(this, "=======subsArray.length" + subsArray.length());
                                    List<ContentValues> vList = new ArrayList<ContentValues>();
                                    for (int i = 0; i < subsArray.length(); i++) {
                                        JSONObject s = subsArray.getJSONObject(i);
                                        FollowItem toggle = new FollowItem();
                                        ContentValues values = new ContentValues();
                                        // An entry without "uid" is still inserted with no pid
                                        // column, and one without "sub" gets no followed column.
                                        if (s.has("uid")) {
                                            toggle.id = s.getLong("uid");
                                            // Special uids are left out of the table entirely.
                                            if (isSpecialUid(toggle.id)) {
                                                continue;
                                            }
                                            values.put("pid", toggle.id);
                                        }
                                        if (s.has("sub")) {
                                            toggle.enabled = s.getBoolean("sub");
                                            // The flag is stored as 1 or 0 rather than a boolean.
                                            values.put("followed", s.getBoolean("sub") ? 1 : 0);
                                        }
                                        vList.add(values);
                                    }
                                    DxLog.logForObject(this, "=======size" + vList.size());
                                    ContentValues[] insertValuesArray = new ContentValues[vList.size()];
                                    for (int j = 0; j < vList.size(); j++) {
                                        insertValuesArray[j] = vList.get(j);
                                    }
                                    DxLog.logForObject(this, "=======length" + insertValuesArray.length);
                                    // Delete followed by bulkInsert replaces the whole table.
                                    // These are two separate calls, so a reader between them can
                                    // see the table empty.
                                    context.getContentResolver().delete(
                                            SubscriptionContract.CONTENT_URI, null, null);
                                    context.getContentResolver().bulkInsert(
                                            SubscriptionContract.CONTENT_URI, insertValuesArray);
                                } else
                                    context.getContentResolver().delete(
                                            SubscriptionContract.CONTENT_URI, null, null);
                            }
                            SubscriptionFetchResult result = new SubscriptionFetchResult(ResultStatus.SUCCESS);
                            mainBus.post(result);
                        } else {
                            DxLog.logForObject(SubscriptionService.this, response.toString(4));
                        }
                    } catch(JSONException e){
                        // Failures are only printed, so the receiver gets no
                        // SubscriptionFetchResult for this fetch.
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are logged only; nothing is posted.
                DxLog.logForObject(SubscriptionService.this, error.getMessage());
            }
        });
        requestQueue.add(req);
        // Runs right after queuing and before the server reply, so the public chat list load does
        // not depend on the fetch result.
        sdkManager.loadPublicChatList();
    }

    public boolean isFollowed(long uid) {
        // Delegates to SdkManager.isSubscribed with no lookup of its own.
        return sdkManager.isSubscribed(uid);
    }

    /**
     * Adds nothing beyond the superclass behavior.
     */
    @Override public void onAuthenticateSuccess() {
        super.onAuthenticateSuccess();
    }
}
