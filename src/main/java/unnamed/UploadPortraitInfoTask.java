/*
 * Posts the new avatar URLs to the server as a JSON object and reports the server rescode, with
 * both URLs, through onUpdateSelfRes. Only non-empty URLs are sent, under "ba" and "a". Any body
 * that arrives is final, whatever its rescode. Only a null body or an exception reposts the task
 * after one second, and once retries are used up it reports code 1.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public class UploadPortraitInfoTask extends UInfoTimedTask {
    private UInfoManager instance = null;
    private UInfoWorker scheduler;

    private long userId;
    private short appId;
    private String cookie = null;

    private String avatarUrl = null;
    private String bigAvatarUrl = null;
    private int retries;

    /**
     * Takes bigAvatarUrl before avatarUrl, but the callbacks receive avatarUrl first.
     */
    public UploadPortraitInfoTask(UInfoManager uinfoManager, UInfoWorker scheduler,
                                  long uid, short os,
                                  String cookie, String bigAvatarUrl, String avatarUrl, int retries) {
        super("UploadPortraitInfoTask");
        this.instance = uinfoManager;
        this.scheduler = scheduler;

        this.userId = uid;
        this.appId = os;
        this.cookie = cookie;
        this.bigAvatarUrl = bigAvatarUrl;
        this.avatarUrl = avatarUrl;
        this.retries = retries;
    }

    @Override
    public void run() {
        String url = UInfoApiUrls.buildUrl(instance.getSdk().getAppInfo().getEnvType(), 5);
        try {
            JSONObject jo = new JSONObject();
            // With both URLs empty the body is {} and is still sent.
            if (!TextUtils.isEmpty(this.bigAvatarUrl)) {
                jo.put("ba", this.bigAvatarUrl);
            }
            if (!TextUtils.isEmpty(this.avatarUrl)) {
                jo.put("a", this.avatarUrl);
            }

            SdkLog.info("BuddyStarTask.run, url=" + url +
                    ", json=" + jo.toString());
            FluentHttpRequest.setKeepAlive(true);
            String result = FluentHttpRequest.post(url)
                    .connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(userId))
                    .header("ck", cookie)
                    .header("ai", Short.toString(appId))
                    .header("dt", Integer.toString(1))
                    .send(jo.toString())
                    .body();
            if (result != null) {
                SdkLog.info("UploadPortraitInfoTask.run, result=" + result);

                JsonWrapper jw = new JsonWrapper(result);
                int rspCode = jw.getInt("rescode");
                // A non-zero rescode is passed straight to the manager and never retried here.
                instance.onUpdateSelfRes(rspCode, this.avatarUrl, this.bigAvatarUrl);
                return;
            }
        } catch (Exception e) {
            SdkLog.error("UploadPortraitInfoTask.run, exception: " + e.getMessage());
        }

        // When created by UploadPortraitFileTask with 3, this allows at most three attempts: the
        // count goes 2, 1, 0, and at 0 failure is reported.
        --retries;
        if (retries > 0) {
            scheduler.postDelayed(this, 1000);
        } else {
            SdkLog.error("UploadPortraitInfoTask upload portrait info fail");
            instance.onUpdateSelfRes(1, avatarUrl, bigAvatarUrl);
        }
    }
}
