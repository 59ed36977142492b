/*
 * Fetches the system pub list for the user, sending the locally known list version, and reports it
 * through onPullSysPubListRes. On rescode 0 the version field takes data.ver, and each entry of
 * data.sub becomes a PubCacheEntry of kind 1 whose size holds the entry's star value. A non-zero
 * rescode is passed on with a null list, and a null body or an exception reports code 1; there is
 * no retry.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Task to pull the system pub list from server.
 */
public class PullSysPubListTask implements Runnable {

    private PubInfoHelper listener = null;
    private long uid = 0;
    private short appId = 0;
    private byte deviceType = 0;
    private String cookie = null;
    private String version = null;
    private int retryCount = 0;

    public PullSysPubListTask(PubInfoHelper listener, long uid, short appId, byte deviceType, String cookie, String version) {
        this.listener = listener;
        this.uid = uid;
        this.appId = appId;
        this.deviceType = deviceType;
        this.cookie = cookie;
        this.version = version;
    }

    @Override
    public void run() {
        pullSysPubList();
    }

    private void pullSysPubList() {
        try {
            String pullSysPubListUrl = PubApiUrl.getUrl(listener.getPubManager().getClient().getHub().getEnvType(), 107);

            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("u", this.uid);
            jsonRequest.put("v", this.version);

            FluentHttpRequest.setDebug(true);
            String result = FluentHttpRequest.post(pullSysPubListUrl).connectTimeout(5000).readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(uid))
                    .header("ck", cookie)
                    .header("ai", Short.toString(appId))
                    .header("dt", Byte.toString(deviceType))
                    .send(jsonRequest.toString()).body();
            PubLog.info("PullSysPubListTask.pullList, url=" + pullSysPubListUrl + ", json=" + jsonRequest.toString()
                    + ", uid=" + uid + ", result=" + result);

            //parse json
            if (result != null) {
                JsonWrapper jwResult = new JsonWrapper(result);
                int rc = jwResult.getInt("rescode");
                if (rc == 0) {
                    JsonWrapper jwPubs = jwResult.getObject("data");
                    // Without a data object, the version that was sent is echoed back unchanged.
                    if (jwPubs == null) {
                        listener.onPullSysPubListRes(0, this.version, null);
                        return;
                    }
                    // Replaced before the list is read, so an exception inside the loop reports
                    // code 1 with the new version, not the one that was sent.
                    version = jwPubs.getString("ver");
                    JSONArray jaPubs = jwPubs.getArray("sub");
                    // No sub array gives success with a null list, while an empty array gives an
                    // empty list.
                    if (jaPubs == null) {
                        listener.onPullSysPubListRes(0, this.version, null);
                        return;
                    }
                    int cacheItemNum = jaPubs.length();
                    ArrayList<PubCacheEntry> items = new ArrayList();
                    for (int i = 0; i < cacheItemNum; i++) {
                        // Any entry lacking uid, name or star, or holding the wrong type there,
                        // makes the org.json getter throw and drops the whole list into the code-1
                        // callback.
                        JSONObject jsonItem = jaPubs.getJSONObject(i);
                        PubCacheEntry item = new PubCacheEntry();
                        // uid goes to timestamp, name to key and star to size. Kind 1 separates
                        // these from PullSubscribeListTask's kind-2 entries.
                        item.timestamp = jsonItem.getLong("uid");
                        item.key = jsonItem.getString("name");
                        item.size = jsonItem.getInt("star");
                        item.kind = 1;
                        items.add(item);
                    }
                    listener.onPullSysPubListRes(0, this.version, items);
                } else {
                    listener.onPullSysPubListRes(rc, this.version, null);
                }
                return;
            }
        } catch (Exception e) {
            PubLog.debug("PullSysPubListTask.pullList, ex=" + e.toString());
        }
        //error
        listener.onPullSysPubListRes(1, this.version, null);
    }
}
