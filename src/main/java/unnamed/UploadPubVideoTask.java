/*
 * Uploads a video message's file at contentReserve2 as video/mpeg to API 13 and reports through
 * VideoMsgSwitch.onUploadResult, with 3 on failure. On success it reports 4, with the video url in
 * content, the screenshot url in contentReserve1 and the token in reserveString3. It edits and
 * hands on message.copy(), and takes the PubMgr from the callback's getMessageService() each time
 * it needs one. Failures retry on TaskScheduler after 10, 20 and 30 seconds before 3 is reported,
 * but rescode 1000 or 20 reports 3 at once.
 */
package unnamed;

import java.io.File;

public class UploadPubVideoTask implements Runnable {
    private VideoMsgSwitch callback = null;
    private PubMsgInfo message = null;

    private short appId = 0;
    private long uid = 0;
    private String cookie = null;

    private int retryCount = 0;
    private int[] retryDelays = { 10 * 1000, 20 * 1000, 30 * 1000 };

    private long lastProgress;
    private int progressStep = 1;

    public UploadPubVideoTask(VideoMsgSwitch cb, PubMsgInfo message, short appId, long uid, String cookie) {
        this.callback = cb;
        // The task edits and hands on the object returned by copy() rather than the caller's
        // reference.
        this.message = message.copy();
        this.appId = appId;
        this.uid = uid;
        this.cookie = cookie;
    }

    @Override
    public void run() {
        uploadVideo();
    }

    private void uploadVideo() {
        // status 3: upload failed, status 4: uploaded
        if (this.callback.getMessageService().isOnline()) {
            reportCmid();
            callback.onUploadResult(3, message);
        } else {
            String url = PubApiUrl.getUrl(callback.getMessageService().getClient().getHub().getEnvType(), 13);
            try {
                // The source file is contentReserve2, not content; on success content is
                // overwritten with the server url.
                File file = new File(message.contentReserve2);
                long fileSize = file.length();
                // The read timeout scales with the file size through UploadTimeouts; the connect
                // timeout is a fixed 5 seconds.
                int timeOut = UploadTimeouts.timeoutFor(fileSize);
                FluentHttpRequest.setDebug(true);
                String data = FluentHttpRequest.post(url).readTimeout(timeOut).connectTimeout(5000)
                        .header("Content-Type", "video/mpeg").header("u", uid)
                        .header("ck", cookie).header("ai", Short.toString(appId))
                        .header("dt", (byte) 1)
                        .header("version", LoginSession.getInstance().getOs())
                        .header("contentType", "video/mpeg")
                        .header("secure", "false")
                        .progress(new UploadProgressListener() {
                            @Override
                            public void onProgress(long current, long total) {
                                UploadPubVideoTask.this.onProgress(total, current);
                            }
                        })
                        .send(file).body();
                if (data != null) {
                    ProtoLog.info("UploadVideoTask.uploadVideo, result=" + data);
                    JsonWrapper result = new JsonWrapper(data);
                    int rescode = result.getInt("rescode");
                    // Success needs rescode 0 and a data object; rescode 0 without data, another
                    // code, a null body or an exception all fall through to the retry step.
                    if (rescode == 0) {
                        JsonWrapper jsonObj = result.getObject("data");
                        if (jsonObj != null) {
                            String contentUrl = jsonObj.getString("url");
                            String screenshotUrl = jsonObj.getString("screenshot_url");
                            String fileToken = jsonObj.getString("token");

                            message.content = contentUrl;
                            message.contentReserve1 = screenshotUrl;
                            message.reserveString3 = fileToken;
                            callback.onUploadResult(4, message);
                            return;
                        }
                    } else if (rescode == 1000 || rescode == 20) {
                        reportCmid();
                        callback.onUploadResult(3, message);

                        return;
                    }
                }
            } catch (Exception ex) {
                ProtoLog.error("UploadVideoTask.uploadVideo, ex=" + ex.getMessage());
            }

            // delay
            if (retryCount <= 2) {
                TaskScheduler.getInstance().postDelayed(this, getRetryDelay(retryCount));
                retryCount++;
            } else {
                reportCmid();
                callback.onUploadResult(3, message);
            }
        }
    }

    private int getRetryDelay(int retryCount) {
        // A count of 2 or above uses the last delay.
        return retryCount < 2 ? retryDelays[retryCount] : retryDelays[2];
    }

    final void onProgress(long total, long done) {
        // The manager is fetched on every callback; a null manager or a callback that does not
        // advance is ignored.
        PubMgr pubMgr = this.callback.getMessageService();
        if (pubMgr == null || done <= lastProgress)
            return;

        lastProgress = done;
        // Events fire at each 5 percent threshold, one step per event. For example, total 2000 and
        // done 150 give 7, which passes 5, notifies 7 and moves the threshold to 10.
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
