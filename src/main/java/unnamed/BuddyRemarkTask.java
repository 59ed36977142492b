package unnamed;

import org.json.JSONObject;

/**
 * Sets the remark for friendUid on the server and reports the rescode through onRemarkRes.
 */
public class BuddyRemarkTask extends TimedTask2{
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

        String url = ApiUrls2.buildUrl(this.listener.getSdk().getPlatform().getEnvironment(), 10);
        try {
            JSONObject json = new JSONObject();
            // "ru" carries the friend uid and "nn" the remark; the user's own uid goes only in the
            // "u" param.
            json.put("ru", this.friendUid);
            json.put("nn", remark);

            SdkLog.info("BuddyRemarkTask.run, url=" + url +
                    ", json=" + json.toString());
            HttpRequest2.setDebug(true);

            // Connect and read each time out after 5000 ms.
            String result = HttpRequest2.create((CharSequence) url).setConnectTimeout(5000).setReadTimeout(5000)
                    .addParam("Content-Type", "application/json")
                    .addParam("charset", "utf-8")
                    .addParam("u", Long.toString(uid))
                    .addParam("ck", this.cookie)
                    .addParam("ai", Short.toString(appId))
                    .addParam("dt", Integer.toString(1))
                    .setBody(json.toString())
                    .execute();
            // A parsed response reports the server's rescode; a null result or any exception falls
            // through to code 1 with the requested remark.
            if (result != null) {
                SdkLog.info("BuddyRemarkTask.run, result=" + result);
                JsonWrapper resJson = new JsonWrapper(result);
                rescode = resJson.getInt("rescode");
                listener.onRemarkRes(rescode, this.friendUid, remark);
                return;
            }
        } catch (Exception e) {
            SdkLog.error("BuddyRemarkTask.run, e=" + e.getMessage());
        }
        listener.onRemarkRes(1, this.friendUid, remark);
    }
}
