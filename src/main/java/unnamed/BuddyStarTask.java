/*
 * Marks or unmarks one friend as starred through the user-info service and reports the result
 * through onStarRes. The boolean becomes the integer val, 1 for true and 0 for false, beside the
 * friend id under ru. The caller's identity rides only in the headers. A response body gives the
 * server's rescode; a null body or an exception gives 1.
 */
package unnamed;

import org.json.JSONObject;

public class BuddyStarTask extends UInfoTimedTask{
    private UInfoManager listener = null;
    private long uid;
    private long friendUid;
    private short appId;
    private String cookie = null;
    private boolean starred;

    public BuddyStarTask(UInfoManager listener, long uid, long friendUid, short appId, String cookie, boolean starred) {
        super("BuddyStarTask");
        this.listener = listener;
        this.uid = uid;
        this.friendUid = friendUid;
        this.appId = appId;
        this.cookie = cookie;
        this.starred = starred;
    }

    public void run() {
        int rescode;

        String url = UInfoApiUrls.buildUrl(this.listener.getSdk().getAppInfo().getEnvType(), 11);
        try {
            JSONObject json = new JSONObject();
            json.put("ru", this.friendUid);
            // e.g. starred true sends {"ru":friendUid,"val":1}.
            json.put("val", this.starred ? 1 : 0);


            SdkLog.info("BuddyStarTask.run, url=" + url +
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
                SdkLog.info("BuddyStarTask.run, result=" + result);
                JsonWrapper resJson = new JsonWrapper(result);
                rescode = resJson.getInt("rescode");
                // The requested starred flag is echoed back, not a value read from the response.
                listener.onStarRes(rescode, this.friendUid, this.starred);
                return;
            }
        } catch (Exception e) {
            SdkLog.error("BuddyStarTask.run, e=" + e.getMessage());
        }
        // Null body or exception inside the try: reports 1 with the same friend and flag.
        listener.onStarRes(1, this.friendUid, this.starred);
    }
}
