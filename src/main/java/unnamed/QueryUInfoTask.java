/*
 * Fetches user info in one batch for the uids taken from the manager's pending set, and reports
 * the outcome through instance.onUInfoRes. The task copies those uids into mUids, turns them into
 * a JSON array sent under "ul", and posts it with the u, ck, ai and dt headers. It then parses the
 * response's "data" array into UInfoItem objects keyed by uid. Code 0 is reported only when a body
 * arrives with rescode 0. An empty batch, a null body, a non-zero rescode or any exception reports
 * code 1.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryUInfoTask extends UInfoTimedTask {
    /**
     * Supplies the pending uids and the environment type for the URL, and receives the result
     * callback.
     */
    private UInfoManager instance = null;

    private long mUid = 0L;
    private short mAppId = 0;
    private String mCookie = null;
    /**
     * Only set where it is declared, so the drain in getCachedInfosFromDb runs on every run; the
     * value is also passed through to onUInfoRes.
     */
    private boolean fromDb = false;

    private List<Long> mUids = new ArrayList<Long>();
    /**
     * Filled first with null placeholders by createJsonArray and then with parsed items; the same
     * map goes to the callback on every path.
     */
    private HashMap<Long, UInfoItem> mInfos = new HashMap<Long, UInfoItem>();

    public QueryUInfoTask(UInfoManager uinfoManager, long uid, short appId, String cookie) {
        super("QueryUInfoTask");
        instance = uinfoManager;

        mUid = uid;
        mAppId = appId;
        mCookie = cookie;
    }

    /**
     * Copies every uid from the set returned by drainPendingUids into mUids, then empties that
     * set; a null or empty set leaves mUids as it was.
     */
    private void getCachedInfosFromDb() {
        if (fromDb == false) {
            UInfoConcurrentSet<Long> cacheUids = null;
            cacheUids = instance.drainPendingUids(true);

            if (cacheUids != null && !cacheUids.isEmpty()) {
                for (Enumeration<Long> ite = cacheUids.elements(); ite.hasMoreElements(); ) {
                    mUids.add(ite.nextElement());
                }
                cacheUids.clear();
            }
        }
    }

    @Override
    public void run() {
        // Stamps the base class's finish time at the start, before the request is made.
        super.run();
        String url = UInfoApiUrls.buildUrl(instance.getSdk().getAppInfo().getEnvType(), 4);
        try {
            getCachedInfosFromDb();
            JSONArray ja = createJsonArray();
            // Null means there were no uids or the array could not be built; code 1 is then
            // reported without any request, with mInfos empty or holding only placeholders.
            if (ja == null) {
                instance.onUInfoRes(1, mInfos, fromDb);
                return;
            }

            JSONObject jo = new JSONObject();
            jo.put("ul", ja);

            SdkLog.info("QueryUInfoTask.run, " +
                            "url=" + url +
                            ", json=" + jo.toString() +
                            ", myUid=" + mUid +
                            ", ai=" + mAppId);
            FluentHttpRequest.setKeepAlive(true);
            // Both timeouts are 5000 ms; body() returns the response text, and a null result skips
            // parsing and ends in the code 1 callback below.
            String result = FluentHttpRequest.post(url)
                    .connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(mUid))
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppId))
                    .header("dt", Integer.toString(1))
                    .send(jo.toString())
                    .body();
            if (result != null) {
                SdkLog.info("QueryUInfoTask.run, result=" + result);
                JsonWrapper jw = new JsonWrapper(result);
                int rspCode = jw.getInt("rescode");
                if (rspCode == 0) {
                    JSONArray array = jw.getArray("data");
                    UInfoItem ui = null;
                    // Each parsed item replaces the null placeholder for its uid, so uids the
                    // server leaves out keep a null value. Example: a request for [10, 11] that
                    // returns only uid 10 gives {10: item, 11: null}.
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject n = array.getJSONObject(i);
                            JsonWrapper u = new JsonWrapper(n);
                            if (u != null) {
                                ui =  new UInfoItem();
                                ui.uid = u.getLong("uid");
                                ui.mobile = u.getString("mobile");
                                ui.nick = u.getString("name");
                                ui.passport = u.getString("passport");
                                ui.address = u.getString("addr");
                                ui.age = u.getInt("age");
                                ui.avatar = u.getString("avatarUrl");
                                ui.avatarBig = u.getString("bigAvatarUrl");
                                // The stamp is the local time the response was parsed, not a value
                                // sent by the server.
                                ui.stamp = System.currentTimeMillis();
                                ui.sex = u.getInt("gender");
                                ui.jsonExt = u.getString("extend");
                                // The int values are cast to short, so anything outside the short
                                // range wraps around.
                                ui.status = (short)u.getInt("status");
                                ui.userType = (short)u.getInt("type");
                                ui.cid = u.getInt("cid");
                                // The key comes from the response, so a uid that was never
                                // requested is added as a new entry.
                                mInfos.put(ui.uid, ui);
                            }
                            ui = null;
                        }
                    }
                    // Reports success even when "data" is missing or empty, in which case every
                    // requested uid maps to null.
                    instance.onUInfoRes(0, mInfos, fromDb);
                    return;
                }
            }
        } catch (Exception e) {
            SdkLog.error("QueryUInfoTask.run, e=" + e.getMessage());
        }
        instance.onUInfoRes(1, mInfos, fromDb);
    }

    /**
     * Returns null for an empty list; otherwise it writes the uids at indexes 0, 1, 2 and so on,
     * seeds mInfos and clears mUids so the same uids are not sent twice. A JSONException also
     * yields null.
     */
    private JSONArray createJsonArray() {
        JSONArray ja = null;
        if (mUids == null || mUids.isEmpty()) {
            return ja;
        }

        try {
            ja = new JSONArray();
            int index = 0;
            for (long uid : mUids) {
                // placeholder entry, filled in when the server answers
                mInfos.put(uid, null);
                ja.put(index, uid);
                ++index;
            }
            SdkLog.info("QueryUInfoTask.createJsonArray:mUids.size = " + mUids.size() + ",stamp:" + System.currentTimeMillis());
            mUids.clear();
        } catch (JSONException e) {
            e.printStackTrace();
            ja = null;
        }

        return ja;
    }
}
