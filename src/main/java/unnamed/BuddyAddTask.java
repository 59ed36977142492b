/*
 * Sends one add-friend request to the user-info service and reports the outcome through the
 * manager's onAddBuddyRes. The request body holds the friend as a one-element r_uids array, the
 * caller's id under u, and opt "add". The headers u, ck, ai and dt carry the session identity. A
 * response body yields the server's rescode; a null body or an exception inside the try yields 1.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuddyAddTask extends UInfoTimedTask{
    private UInfoManager listener = null;
    private long uid;
    private long friendUid;
    private short appId;
    private String cookie = null;


    public BuddyAddTask(UInfoManager listener, long uid, long friendUid, short appId, String cookie) {
        super("QueryUInfoTask");
        this.listener = listener;
        this.uid = uid;
        this.friendUid = friendUid;
        this.appId = appId;
        this.cookie = cookie;
    }

    public void run() {
        int rescode;

        super.run();

        String url = UInfoApiUrls.buildUrl(this.listener.getSdk().getAppInfo().getEnvType(), 2);

        try {
            JSONArray uidsArray = new JSONArray();
            // put with index 0 on a fresh array fills the first slot, so r_uids serialises as
            // [friendUid].
            uidsArray.put(0, this.friendUid);

            JSONObject json = new JSONObject();
            json.put("r_uids", uidsArray);
            json.put("u", uid);
            json.put("opt", "add");

            SdkLog.info("AddBuddyTask.run, url=" + url +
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
                SdkLog.info("AddBuddyTask.run, result=" + result);
                JsonWrapper resJson = new JsonWrapper(result);
                rescode = resJson.getInt("rescode");
                // The server's rescode is forwarded unchanged, nonzero values included, together
                // with the friend id so the result can be matched to its request.
                listener.onAddBuddyRes(rescode, this.friendUid);
                return;
            }
        } catch (Exception e) {
            SdkLog.error("AddBuddyTask.run, e=" + e.getMessage());
        }
        // Reached when body() returned null or something in the try threw; 1 is reported as the
        // failure code for the same friend.
        listener.onAddBuddyRes(1, this.friendUid);
    }
}
