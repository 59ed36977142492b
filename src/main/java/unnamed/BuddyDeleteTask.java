/*
 * Asks the user-info service to remove one friend and reports the server's result through
 * onDeleteBuddyRes. It builds its URL with the same second argument, 2, as the add task and sends
 * opt "del" with the friend in a one-element r_uids array. In the body the caller's id sits under
 * the key "uid", and the u header also carries it. A null body or an exception reports 1.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuddyDeleteTask extends UInfoTimedTask{
    private UInfoManager listener = null;
    private long uid = 0;
    private short appId = 0;
    private String cookie = null;
    private long friendUid;

    public BuddyDeleteTask(UInfoManager listener, long uid, long friendUid, short appId, String cookie) {
        super("BuddyDeleteTask");
        this.listener = listener;
        this.uid = uid;
        this.friendUid = friendUid;
        this.appId = appId;
        this.cookie = cookie;
    }

    public void run() {
        super.run();

        String url = UInfoApiUrls.buildUrl(this.listener.getSdk().getAppInfo().getEnvType(), 2);
        try {

            JSONArray uidsArray = new JSONArray();
            // Index 0 of a fresh array, giving r_uids [friendUid].
            uidsArray.put(0, this.friendUid);

            JSONObject json = new JSONObject();
            json.put("r_uids", uidsArray);
            json.put("uid", uid);
            json.put("opt", "del");

            SdkLog.info("BuddyDeleteTask.run, url=" + url +
                    ", json=" + json.toString());
            FluentHttpRequest.setDebug(true);

            String result = FluentHttpRequest.post(url).connectTimeout(5000).readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(uid))
                    .header("ck", this.cookie)
                    .header("ai", Short.toString(appId))
                    .header("dt", Integer.toString(1))
                    .send(json.toString())
                    .body();
            if (result != null) {
                SdkLog.info("BuddyDeleteTask.run, result=" + result);
                JsonWrapper resJson = new JsonWrapper(result);
                int rescode = resJson.getInt("rescode");
                // Any rescode the server returns, zero or not, is passed through as is.
                listener.onDeleteBuddyRes(rescode, this.friendUid);
                return;
            }
        } catch (Exception e) {
            SdkLog.error("BuddyDeleteTask.run, e=" + e.getMessage());
        }
        // Fallback for a null body or an exception inside the try: reports 1 with the friend's id.
        listener.onDeleteBuddyRes(1, this.friendUid);
    }
}
