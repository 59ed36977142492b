/*
 * Uploads an image message's local file (content) to API 11 and reports to
 * ImageMsgSwitch.handleStatus: 4 with thumbnail, big and token values on success, 3 on failure.
 * Each request asks the server for a thumbnail and a big version, and reserve32_4 decides whether
 * the original stands in as the big one. It edits and hands on message.copy(). Failed attempts
 * retry on TaskScheduler after 10, 20 and 30 seconds, and progress becomes pubMgr events every 5
 * percent.
 */
package unnamed;

import java.io.File;

public class UploadPubImageTask implements Runnable {
    private ImageMsgSwitch callback = null;
    private PubMsgInfo message = null;

    private short appId = 0;
    private long uid = 0;
    private String cookie = null;
    /**
     * Chooses the Content-Type sent with the image.
     */
    private String fileExt = null;

    private int retryCount = 0;
    private int[] retryDelays = { 10 * 1000, 20 * 1000, 30 * 1000 };

    private PubMgr pubMgr;

    private long lastProgress;
    private int progressStep = 1;

    public UploadPubImageTask(ImageMsgSwitch callback, PubMsgInfo message, short appId, long uid, String cookie,
                            String fileExt) {
        this.callback = callback;
        this.appId = appId;
        this.uid = uid;
        this.cookie = cookie;
        this.fileExt = fileExt;
        this.message = message.copy();

        if (this.callback != null) {
            // pubMgr stays null when no callback is given; onProgress then does nothing.
            this.pubMgr = this.callback.getContext();
        }
    }

    @Override
    public void run() {
        postFile();
    }

    private void postFile() {
        // status 3: upload failed, status 4: uploaded
        if (pubMgr.isOnline()) {
            reportCmid();
            callback.handleStatus(3, message);
        } else {
            try {
                File file = new File(message.content);
                // The read timeout scales with the file size; the connect timeout is a fixed 5
                // seconds.
                int timeOut = UploadTimeouts.timeoutFor(file.length());
                // fileName is what follows the last separator; with no separator lastIndexOf gives
                // -1 and the whole content string is sent.
                int name_start = message.content.lastIndexOf(File.separator);
                String fileName = message.content.substring(name_start+1);
                // When reserve32_4 is 1, origin-as-big is sent as false and the original url is
                // later kept in contentReserve3. Any other value sends true and leaves
                // contentReserve3 untouched.
                String originAsBig = message.reserve32_4 == 1 ? "false" : "true";
                String url = PubApiUrl.getUrl(callback.getContext().getClient().getHub().getEnvType(), 11);
                String type = "";
                // The match is exact and case-sensitive: png, bmp and gif keep their type, while
                // every other value, including PNG or jpg, is sent as image/jpeg.
                if (this.fileExt.equals("png"))
                    type = "image/" + "png";
                else if (this.fileExt.equals("bmp"))
                    type = "image/" + "bmp";
                else if (this.fileExt.equals("gif"))
                    type = "image/" + "gif";
                else
                    type = "image/" + "jpeg";

                FluentHttpRequest.setDebug(true);
                String data = FluentHttpRequest.post(url).readTimeout(timeOut).connectTimeout(5000)
                        .header("Content-Type", type).header("u", uid)
                        .header("ck", cookie).header("ai", Short.toString(appId))
                        .header("dt", (byte) 1)
                        .header("version", LoginSession.getInstance().getOs())
                        .header("name", fileName).header("thumbnail", "true")
                        .header("big", "true").header("origin-as-big", originAsBig)
                        .header("secure", "false")
                        .progress(new UploadProgressListener() {
                            @Override
                            public void onProgress(long current, long total) {
                                UploadPubImageTask.this.onProgress(total, current);
                            }
                        })
                        .send(file).body();

                PubLog.info("UploadImageTask.postFile, result=" + data + ", url=" + url);
                if (data != null) {
                    JsonWrapper result = new JsonWrapper(data);
                    int rescode = result.getInt("rescode");
                    // Success stores thumb_url in contentReserve1, big_url in contentReserve2 and
                    // token in reserveString3. rescode 1000 or 20 fails without retry; anything
                    // else, including a null body or an exception, goes to the retry step.
                    if (rescode == 0) {
                        JsonWrapper jsonObj = result.getObject("data");
                        if (jsonObj != null) {
                            String strUrl = jsonObj.getString("url");
                            String thumbUrl = jsonObj.getString("thumb_url");
                            String bigUrl = jsonObj.getString("big_url");
                            String fileToken = jsonObj.getString("token");

                            message.contentReserve1 = thumbUrl;
                            message.contentReserve2 = bigUrl;
                            if (message.reserve32_4 == 1)
                                message.contentReserve3 = strUrl;
                            message.reserveString3 = fileToken;
                            callback.handleStatus(4, message);
                            PubLog.info("UploadImageTask.postFile, url=" + strUrl);
                            return;
                        }
                    } else if (rescode == 1000 || rescode == 20) {
                        reportCmid();
                        callback.handleStatus(3, message);

                        return;
                    }
                }
            } catch (HttpException ex) {
                PubLog.debug("UploadImageTask.postFile, http request exception=" + ex.getMessage());
            } catch (Exception ex) {
                PubLog.debug("UploadImageTask.postFile, exception=" + ex.getMessage());
            }

            // retryCount values 0, 1 and 2 reschedule after 10, 20 and 30 seconds; a fourth failed
            // attempt reports 3.
            if (retryCount <= 2) {
                TaskScheduler.getInstance().postDelayed(this, getRetryDelay(retryCount));
                retryCount++;
            } else {
                reportCmid();
                callback.handleStatus(3, message);
            }
        }
    }

    private int getRetryDelay(int retryCount) {
        // A count of 2 or above uses the last delay.
        return retryCount < 2 ? retryDelays[retryCount] : retryDelays[2];
    }

    /**
     * Ignores callbacks that do not advance and notifies at thresholds of 5, 10, 15 percent and so
     * on, moving one step per event. For example, done 120 of 1000 gives 12, which passes 5,
     * notifies 12 and moves the threshold only to 10.
     */
    final void onProgress(long total, long done) {
        if (pubMgr == null || done <= lastProgress)
            return;

        lastProgress = done;
        int percent = (int) (done * 100 / total);
        if (percent >= progressStep*5) {
            pubMgr.notifyPubEvent(message.msgUuid, percent);
            progressStep++;
        }
    }

    /**
     * Records a cmid event for the msgUuid before each failure report.
     */
    private void reportCmid() {
        if (message != null) {
            TimingTracker.recordEvent("uplder", "cmid", message.msgUuid);
        }
    }
}
