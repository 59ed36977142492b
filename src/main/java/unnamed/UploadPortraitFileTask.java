/*
 * Uploads a local portrait image as the raw POST body. The Content-Type comes from the file
 * extension and the read timeout from the file size. When rescode is 0 and data holds at least one
 * avatar URL, the URLs go to a new UploadPortraitInfoTask posted on the same worker with three
 * retries. A failed attempt reposts this task on the worker after one second until its retries run
 * out, then reports code 1 through onUpdateSelfRes.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;

public class UploadPortraitFileTask extends UInfoTimedTask {
    private UInfoManager instance = null;
    private UInfoWorker scheduler;

    private short appId = 0;
    private long userId = 0L;
    private String cookie = null;

    private String filePath = null;
    /**
     * Counts attempts left. Example: 3 allows three attempts, and 0 or 1 still allows one before
     * failure is reported.
     */
    private int retries = 0;

    public UploadPortraitFileTask(UInfoManager uinfoManager, UInfoWorker scheduler, short os, long myUid, String cookie, String fp, int times) {
        super("UploadPortraitFileTask");
        this.instance = uinfoManager;
        this.scheduler = scheduler;
        this.appId = os;
        this.userId = myUid;
        this.cookie = cookie;
        this.filePath = fp;
        this.retries = times;
    }

    @Override
    public void run() {
        uploadFile();
    }

    private void uploadFile() {
        String url = UInfoApiUrls.buildUrl(instance.getSdk().getAppInfo().getEnvType(), 12);
        try {
            String extName = FileUtil.getExtension(filePath);
            String mimeType;
            // String switch matching is case-sensitive, so any extension other than these five
            // lowercase ones falls to image/jpeg. A null extension throws NullPointerException,
            // which the generic catch logs as a failed attempt.
            switch (extName) {
                case "jpg":
                case "png":
                case "bmp":
                case "gif":
                    mimeType = "image/" + extName;
                    break;
                case "tif":
                    mimeType = "image/" + "tiff";
                    break;
                default:
                    mimeType = "image/" + "jpeg";
                    break;
            }

            File file = new File(filePath);
            // File.length() is 0 for a file that does not exist, and that size is what
            // UploadTimeouts receives here.
            final int timeOut = UploadTimeouts.timeoutFor(file.length());
            FluentHttpRequest.setKeepAlive(true);
            String result = FluentHttpRequest.post(url)
                    .readTimeout(timeOut)
                    .connectTimeout(5000)
                    .header("Content-Type", mimeType)
                    .header("u", this.userId)
                    .header("ck", cookie)
                    .header("ai", Short.toString(appId))
                    .header("dt", (byte)1)
                    .header("version", LoginSession.getInstance().getOs())
                    .send(file)
                    .body();

            if (!TextUtils.isEmpty(result)) {
                SdkLog.info("UploadPortraitFileTask.run, result=" + result);

                JsonWrapper jw = new JsonWrapper(result);
                // A non-zero rescode, or a missing data object, falls through to the retry logic
                // below.
                int rspCode = jw.getInt("rescode");
                if (rspCode == 0) {
                    JsonWrapper data = jw.getObject("data");
                    if (data != null) {
                        String avatarUrl = data.getString("avatar_url");
                        String bigAvatarUrl = data.getString("big_avatar_url");

                        // When both URLs are empty, the task returns without retrying and without
                        // a callback.
                        if (TextUtils.isEmpty(avatarUrl) && TextUtils.isEmpty(bigAvatarUrl)) {
                            return;
                        }

                        // The big URL comes before the small one, matching the order of the
                        // UploadPortraitInfoTask constructor parameters.
                        UploadPortraitInfoTask utask = new UploadPortraitInfoTask(instance, scheduler, userId, appId, cookie,
                                bigAvatarUrl, avatarUrl, 3);
                        scheduler.post(utask);
                        return;
                    }
                }
            }
        } catch (HttpException hex) {
            SdkLog.info("UploadPortraitFileTask.postFile, http request exception=" + hex.getMessage());
        } catch (Exception e) {
            SdkLog.info("UploadPortraitFileTask.postFile, exception=" + e.getMessage());
        }

        // Decrementing before the test means a count of 3 leaves 2, then 1, then 0, so the third
        // failure reports failure instead of retrying.
        --retries;
        if (retries > 0) {
            scheduler.postDelayed(this, 1000);
        } else {
            SdkLog.error("UploadPortraitFileTask upload portrait file fail");
            instance.onUpdateSelfRes(1, (String)null, (String)null);
        }
    }
}
