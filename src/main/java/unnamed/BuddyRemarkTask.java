/*
 * Sets the remark shown for one friend through the user-info service and reports the outcome
 * through onRemarkRes. The body holds only the friend under ru and the remark text under nn; the
 * caller's own id travels solely in the u header. A response body yields the server's rescode. A
 * null body or an exception yields 1.
 */
package unnamed;

import org.json.JSONObject;

public class BuddyRemarkTask extends UInfoTimedTask{
    private UInfoManager listener = null;
    private long uid;
    private long friendUid;
    private short appId;
    private String cookie = null;
    private String remark;

    public BuddyRemarkTask(UInfoManager listener, long uid, long friendUid, short appId, String cookie, String remark) {
        super("BuddyRemarkTask");
        this.listener = listener;
        this.uid = uid;
        this.friendUid = friendUid;
        this.appId = appId;
        this.cookie = cookie;
        this.remark = remark;
    }

    public void run() {
        int rescode;

        String url = UInfoApiUrls.buildUrl(this.listener.getSdk().getAppInfo().getEnvType(), 10);
        try {
            JSONObject json = new JSONObject();
            json.put("ru", this.friendUid);
            json.put("nn", remark);

            SdkLog.info("BuddyRemarkTask.run, url=" + url +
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
                SdkLog.info("BuddyRemarkTask.run, result=" + result);
                JsonWrapper resJson = new JsonWrapper(result);
                rescode = resJson.getInt("rescode");
                // The friend id and the requested remark are echoed back unchanged beside the
                // server's rescode, so the callback needs no response data beyond the code.
                listener.onRemarkRes(rescode, this.friendUid, remark);
                return;
            }
        } catch (Exception e) {
            SdkLog.error("BuddyRemarkTask.run, e=" + e.getMessage());
        }
        // Fallback for a null body or an exception: reports 1 with the same friend and remark.
        listener.onRemarkRes(1, this.friendUid, remark);
    }
}
