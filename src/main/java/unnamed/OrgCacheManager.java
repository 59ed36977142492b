/*
 * Caches organization trees per org id. fetchOrgList asks the server for one org's children and
 * stores them in the OrgNodeContract table through saveOrgTree. It then records the returned
 * version in preferences. The next fetch for that org sends this version, and a reply with the
 * same version skips the write. Version keys are suffixed with getBusinessCode(). onCropUnBind
 * clears the table and every stored version, so later fetches start from an empty version.
 * Whatever its outcome, each fetch ends by posting an OrgEvent with SUCCESS for the queried org.
 */
package unnamed;

import com.google.inject.Inject;

import com.google.inject.Singleton;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.sankuai.xmpp.db.OrgNodeContract;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class OrgCacheManager extends ApiParamsController {
    @Inject
    public OrgCacheManager(Context context, MainThreadEventBus eventBus, AsyncEventBus asyncEventBus, SdkManager sdkManager) {
        super(context, eventBus, asyncEventBus, sdkManager);
    }

    /**
     * Looks up key + getBusinessCode(), for example "org_node_cache_version_-1" followed by that
     * code. Returns an empty string when nothing is stored.
     */
    public String getCacheValue(String key) {
        return this.preferences.getString(key + this.getBusinessCode(), "");
    }

    /**
     * Writes under the same suffixed key that getCacheValue reads.
     */
    public void putCacheValue(String key, String value) {
        PrefsUtils.apply(this.preferences.edit().putString(key + this.getBusinessCode(), value));
    }

    @Subscribe
    public void fetchOrgList(final OrgQuery query) {
        // An empty orgId is keyed as "-1", the same path segment that saveOrgTree deletes for it.
        // The request itself sends the orgId unchanged.
        final String cacheValue = this.getCacheValue("org_node_cache_version_" + (TextUtils.isEmpty(query.org.orgId) ? "-1" : query.org.orgId));
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orgId", query.org.orgId);
        params.put("ver", cacheValue);
        this.requestQueue.add(new ConfigRequest(AppApiUrls.getOrgUrl(), new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject jsonObject) {
                // A null reply skips the update but still posts SUCCESS, so the caller gets an
                // answer.
                if (jsonObject == null) {
                    final OrgEvent orgEvent = new OrgEvent(query.org, OrgResultCode.SUCCESS);
                    OrgCacheManager.this.mainBus.post(orgEvent);
                    return;
                }
                try {
                    DxLog.logForObject(OrgCacheManager.this, jsonObject.toString(4));
                    final int rescode = jsonObject.getInt("rescode");
                    // A nonzero rescode returns without saving; the finally block still posts
                    // SUCCESS.
                    if (rescode != 0) {
                        return;
                    }
                    final JSONObject data = jsonObject.getJSONObject("data");
                    final String version = data.getString("ver");
                    // Nothing to update when the server version matches the cached one
                    if (TextUtils.equals(version, cacheValue)) {
                        return;
                    }
                    // Both arrays are required. A missing org or emp key throws, is caught, and
                    // leaves both the table and the stored version untouched.
                    final JSONArray orgArray = data.getJSONArray("org");
                    final JSONArray empArray = data.getJSONArray("emp");
                    final ArrayList<EmployeeNode> employees = new ArrayList<EmployeeNode>();
                    final ArrayList<OrgNode> orgs = new ArrayList<OrgNode>();
                    if (orgArray != null && orgArray.length() != 0) {
                        for (int i = 0; i < orgArray.length(); ++i) {
                            final JSONObject orgJson = orgArray.getJSONObject(i);
                            final OrgNode orgNode = new OrgNode();
                            // Each child org row records the queried org as its parent, using "-1"
                            // when orgId is empty.
                            orgNode.currentOrgId = (TextUtils.isEmpty(query.org.orgId) ? "-1" : query.org.orgId);
                            orgNode.name = orgJson.getString("orgName");
                            orgNode.orgId = orgJson.getString("orgId");
                            orgs.add(orgNode);
                        }
                    }
                    // Stays -1 when the reply names no leader uid.
                    long leaderUid = -1L;
                    if (data.has("leader")) {
                        final JSONObject leader = data.getJSONObject("leader");
                        if (leader.has("uid")) {
                            leaderUid = leader.getLong("uid");
                        }
                    }
                    if (empArray != null && empArray.length() != 0) {
                        for (int j = 0; j < empArray.length(); ++j) {
                            final JSONObject empJson = empArray.getJSONObject(j);
                            final EmployeeNode employeeNode = new EmployeeNode();
                            employeeNode.name = empJson.getString("name");
                            employeeNode.uid = empJson.getLong("uid");
                            // Role 1 marks the employee whose uid matches the leader's, so leader
                            // uid 5 gives role 1 only to uid 5 and 0 to all others.
                            employeeNode.role = ((employeeNode.uid == leaderUid) ? 1 : 0);
                            employeeNode.currentOrgId = (TextUtils.isEmpty(query.org.orgId) ? "-1" : query.org.orgId);
                            employees.add(employeeNode);
                        }
                    }
                    // The version is saved only after the rows are written. If saving throws, the
                    // old version stays and the next fetch downloads again.
                    OrgCacheManager.this.saveOrgTree(employees, orgs, query.org.orgId);
                    OrgCacheManager.this.putCacheValue("org_node_cache_version_" + (TextUtils.isEmpty(query.org.orgId) ? "-1" : query.org.orgId), version);
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                finally {
                    // Posted after every reply: changed, unchanged, failed rescode or thrown.
                    final OrgEvent orgEvent2 = new OrgEvent(query.org, OrgResultCode.SUCCESS);
                    OrgCacheManager.this.mainBus.post(orgEvent2);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError requestError) {
                DxLog.logForObject(OrgCacheManager.this, requestError.getMessage());
                // Network errors also report SUCCESS.
                final OrgEvent orgEvent = new OrgEvent(query.org, OrgResultCode.SUCCESS);
                OrgCacheManager.this.mainBus.post(orgEvent);
            }
        }));
    }

    // Employees (type 1) and child orgs (type 0) share one table
    public void saveOrgTree(final List<EmployeeNode> employees, final List<OrgNode> orgs, final String orgId) {
        // Null lists count as empty. The array holds employees first, then orgs: 2 employees and 3
        // orgs give length 5, with employees at 0 and 1 and orgs at 2 to 4.
        int employeeCount;
        if (employees != null) {
            employeeCount = 0 + employees.size();
        }
        else {
            employeeCount = 0;
        }
        int total = employeeCount;
        if (orgs != null) {
            total = employeeCount + orgs.size();
        }
        final ContentValues[] array = new ContentValues[total];
        int nextIndex;
        if (employees != null && employees.size() > 0) {
            final Iterator<EmployeeNode> iterator = employees.iterator();
            int index = 0;
            while (true) {
                // After the loop, nextIndex equals the number of employees, which is where the org
                // rows begin.
                nextIndex = index;
                if (!iterator.hasNext()) {
                    break;
                }
                final EmployeeNode employeeNode = iterator.next();
                final ContentValues contentValues = new ContentValues();
                contentValues.put("current_org_id", employeeNode.currentOrgId);
                contentValues.put("uid", employeeNode.uid);
                contentValues.put("name", employeeNode.name);
                contentValues.put("type", 1);
                contentValues.put("role", employeeNode.role);
                array[index] = contentValues;
                ++index;
            }
        }
        else {
            nextIndex = 0;
        }
        if (orgs != null) {
            if (orgs.size() > 0) {
                final Iterator<OrgNode> orgIterator = orgs.iterator();
                int orgIndex = nextIndex;
                while (orgIterator.hasNext()) {
                    final OrgNode orgNode = orgIterator.next();
                    final ContentValues orgContentValues = new ContentValues();
                    orgContentValues.put("current_org_id", orgNode.currentOrgId);
                    orgContentValues.put("child_org_id", orgNode.orgId);
                    orgContentValues.put("name", orgNode.name);
                    orgContentValues.put("type", 0);
                    array[orgIndex] = orgContentValues;
                    ++orgIndex;
                }
            }
        }
        final Context context = this.context;
        final Uri contentUri = OrgNodeContract.CONTENT_URI;
        String pathSegment;
        if (TextUtils.isEmpty(orgId)) {
            pathSegment = "-1";
        }
        else {
            pathSegment = orgId;
        }
        // Deletes through the org's path, CONTENT_URI/orgId or CONTENT_URI/-1 for an empty id.
        // Only then are the new rows bulk inserted.
        context.getContentResolver().delete(Uri.withAppendedPath(contentUri, pathSegment), null, null);
        this.context.getContentResolver().bulkInsert(OrgNodeContract.CONTENT_URI, array);
    }

    @Subscribe
    public void onCropUnBind(final CorpUnbindEvent cropUnbindEvent) {
        // Clears the whole table and then every stored version key, so the next fetch for any org
        // sends an empty version.
        this.context.getContentResolver().delete(OrgNodeContract.CONTENT_URI, null, null);
        final Map<String, ?> all = this.preferences.getAll();
        for (final Map.Entry<String, ?> entry : all.entrySet()) {
            if (entry.getKey().startsWith("org_node_cache_version_")) {
                this.preferences.edit().remove(entry.getKey()).apply();
            }
        }
    }
}
