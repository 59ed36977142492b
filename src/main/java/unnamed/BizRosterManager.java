/*
 * Keeps the local business-account table in step with the server. A LoadRosterEvent triggers a
 * request that carries the roster version saved in preferences. When a successful reply carries a
 * different version, the handler rebuilds the table from the reply's accounts array, saves the new
 * version and posts a BizRosterResultEvent on the main bus. An unchanged version, a nonzero
 * rescode, a parse failure or a network error posts nothing, so subscribers only ever receive a
 * success. The preferences, context, request queue and main bus it uses come from
 * ApiParamsController.
 */
package unnamed;

import com.google.inject.Inject;

import com.google.inject.Singleton;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xmpp.db.BusinessRosterColumns;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.PrefsUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class BizRosterManager extends ApiParamsController {

    @Inject
    public BizRosterManager(Context context, MainThreadEventBus mainThreadEventBus, AsyncEventBus asyncEventBus, SdkManager sdkManager) {
        super(context, mainThreadEventBus, asyncEventBus, sdkManager);
    }

    /**
     * Reads from the inherited preferences. An unset key gives an empty string, and that is what
     * the first roster request sends as its version.
     */
    public String getPreference(String key) {
        return preferences.getString(key, "");
    }

    /**
     * Passes the edited preferences to PrefsUtils.save. The version written here is what the next
     * request sends.
     */
    public void setPreference(String key, String value) {
        PrefsUtils.save(preferences.edit().putString(key, value));
    }

    /**
     * Runs when a LoadRosterEvent is posted. It only queues the request and returns; the listeners
     * below run when Volley delivers the reply.
     */
    @Subscribe
    public void onBizContactsListRequest(LoadRosterEvent event) {
        // Read once and captured by the listener, so the reply is compared with the version
        // actually sent, even if the stored one changes in the meantime.
        String ver = getPreference("business_roster_ver");
        Map<String, String> map = new HashMap<String, String>();
        map.put("ver", ver);
        // fetching bizlist
        ConfigRequest request = new ConfigRequest(AppApiUrls.getAccountsUrl(), new JSONObject(map),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                // Logs the whole reply, indented by four spaces, before any field
                                // is read.
                                DxLog.logForObject(BizRosterManager.this, response.toString(4));
                                // getInt throws when rescode is missing; that lands in the
                                // JSONException catch and nothing is written.
                                int rescode = response.getInt("rescode");
                                if (rescode == 0) {
                                    JSONObject data = response.getJSONObject("data");
                                    // A reply without ver is ignored, even when rescode is 0.
                                    if (data.has("ver")) {
                                        String incomingVer = data.getString("ver");
                                        // TextUtils.equals is null-safe. Matching versions mean
                                        // nothing is written and no event is posted.
                                        if (!TextUtils.equals(incomingVer, ver)) {
                                            // Without an accounts key the table is left as it was,
                                            // yet the new version is still saved and success is
                                            // still posted below.
                                            if (data.has("accounts")) {
                                                JSONArray accountsArr = data.getJSONArray("accounts");
                                                // An empty array sends control to the else branch,
                                                // which only clears the table.
                                                if (accountsArr != null && accountsArr.length() != 0) {
                                                    // One row per account, at the same index as in the
                                                    // array. A key missing from an item leaves that
                                                    // column out of its row.
                                                    ContentValues[] cvs = new ContentValues[accountsArr.length()];
                                                    for (int i = 0; i < accountsArr.length(); i++) {
                                                        JSONObject bizItem = accountsArr.getJSONObject(i);
                                                        BizContact bizContact = new BizContact();
                                                        ContentValues contentValues = new ContentValues();
                                                        if (bizItem.has("bizId")) {
                                                            bizContact.setBizId(bizItem.getLong("bizId"));
                                                            contentValues.put("biz_id", bizContact.getBizId());
                                                        }
                                                        if (bizItem.has("bizUid")) {
                                                            bizContact.setBizUid(bizItem.getLong("bizUid"));
                                                            contentValues.put("biz_uid", bizContact.getBizUid());
                                                        }
                                                        if (bizItem.has("bizName")) {
                                                            bizContact.setBizName(bizItem.getString("bizName"));
                                                            contentValues.put("biz_name", bizContact.getBizName());
                                                            // The name's pinyin, separated by spaces, goes into
                                                            // text1 as the search key. It is set only when
                                                            // bizName is present.
                                                            bizContact.setSearchKey(PinyinUtils.toPinyinWithSpaces(bizContact.getBizName()));
                                                            contentValues.put("text1", bizContact.getSearchKey());
                                                        }
                                                        if (bizItem.has("pubUid")) {
                                                            // pubUid is read as a string and then parsed. A
                                                            // non-numeric value throws NumberFormatException,
                                                            // which the generic catch takes. Because the loop
                                                            // runs before the delete, the old table and stored
                                                            // version stay intact.
                                                            bizContact.setPubUid(Long.valueOf(bizItem.getString("pubUid")));
                                                            contentValues.put("pub_uid", bizContact.getPubUid());
                                                        }
                                                        if (bizItem.has("status")) {
                                                            bizContact.setStatus(bizItem.getInt("status"));
                                                            contentValues.put("status", bizContact.getStatus());
                                                        }
                                                        cvs[i] = contentValues;
                                                    }
                                                    // Clearing and then inserting replaces the whole
                                                    // table, so accounts the server dropped disappear.
                                                    // All rows are built before this point, so a parse
                                                    // error stops before the delete.
                                                    context.getContentResolver().delete(BusinessRosterColumns.CONTENT_URI, null, null);
                                                    context.getContentResolver().bulkInsert(BusinessRosterColumns.CONTENT_URI, cvs);
                                                } else {
                                                    context.getContentResolver().delete(BusinessRosterColumns.CONTENT_URI, null, null);
                                                }
                                            }
                                            // The version is kept only once the table is written,
                                            // so a reply that failed to parse is taken again.
                                            setPreference("business_roster_ver", incomingVer);
                                            // Posted only after a version change. The event
                                            // carries just the SUCCESS status, not the accounts.
                                            BizRosterResultEvent resultEvent = new BizRosterResultEvent();
                                            resultEvent.status = ResultStatus.SUCCESS;
                                            mainBus.post(resultEvent);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // Failures are only printed; this request has no error event.
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged. No event is posted and the stored version is
                // unchanged, so the next LoadRosterEvent retries with the same version.
                if (error != null) {
                    DxLog.logForObject(BizRosterManager.this, error.getMessage());
                }
            }
        });
        this.requestQueue.add(request);
    }

}
