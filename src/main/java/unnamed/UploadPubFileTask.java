/*
 * Uploads a file message's local file (content) as an octet stream to API 1 and reports to
 * FileMsgSwitch.handleStatus: 4 with the returned url and token on success, 3 on failure. It edits
 * and hands on message.copy() rather than the caller's reference. Failed attempts are rescheduled
 * on TaskScheduler with growing delays, and progress callbacks become pubMgr events for the
 * msgUuid.
 */
package unnamed;

import java.io.File;

public class UploadPubFileTask implements Runnable {
    private FileMsgSwitch callback = null;
    private PubMsgInfo message = null;

    private long uid = 0;
    private short appId = 0;
    private String cookie = null;

    private int retryCount = 0;
    /**
     * Delays in milliseconds for the first, second and any later retry.
     */
    private int[] retryDelays = { 10 * 1000, 20 * 1000, 30 * 1000 };

    private PubMgr pubMgr;

    private long lastProgress;
    private int progressStep = 1;

    public UploadPubFileTask(FileMsgSwitch callback, PubMsgInfo message, long uid, short appId, String cookie) {
        this.callback = callback;
        this.message = message.copy();
        this.uid = uid;
        this.appId = appId;
        this.cookie = cookie;

        if (this.callback != null) {
            // pubMgr stays null when no callback is given; onProgress checks for that and then
            // does nothing.
            this.pubMgr = this.callback.getContext();
        }
    }

    @Override
    public void run() {
        uploadFile();
    }

    private void uploadFile() {
        // status 3: upload failed, status 4: uploaded
        if (pubMgr.isOnline()) {
            reportCmid();
            callback.handleStatus(3, message);
        } else {
            try {
                File file = new File(message.content);
                // The read timeout scales with the file size through UploadTimeouts; the connect
                // timeout is a fixed 5 seconds.
                int timeOut = UploadTimeouts.timeoutFor(file.length());
                String url = PubApiUrl.getUrl(callback.getContext().getClient().getHub().getEnvType(), 1);
                FluentHttpRequest.setDebug(true);
                String data = FluentHttpRequest.post(url).readTimeout(timeOut).connectTimeout(5000)
                        .header("Content-Type", "application/octet-stream")
                        .header("u", uid).header("ck", cookie)
                        .header("ai", Short.toString(appId)).header("dt", (byte) 1)
                        .header("version", LoginSession.getInstance().getOs())
                        .header("name", message.contentReserve1).header("secure", "false")
                        .progress(new UploadProgressListener() {
                            @Override
                            public void onProgress(long current, long total) {
                                UploadPubFileTask.this.onProgress(total, current);
                            }
                        })
                        .send(file).body();
                if (data != null) {
                    JsonWrapper result = new JsonWrapper(data);
                    int rescode = result.getInt("rescode");
                    // rescode 0 with a data object is success: url goes to contentReserve3 and
                    // token to reserveString3. rescode 1000 or 20 fails at once without retry. Any
                    // other code, a 0 without data, a null body or an exception falls through to
                    // the retry step.
                    if (rescode == 0) {
                        JsonWrapper jsonObj = result.getObject("data");
                        if (jsonObj != null) {
                            String strUrl = jsonObj.getString("url");
                            String fileToken = jsonObj.getString("token");

                            message.contentReserve3 = strUrl;
                            message.reserveString3 = fileToken;
                            callback.handleStatus(4, message);
                            PubLog.info("UploadFileTask.uploadFile, result=" + data + ", url=" + strUrl);
                            return;
                        }
                    } else if (rescode == 1000 || rescode == 20) {
                        reportCmid();
                        callback.handleStatus(3, message);
                        return;
                    }
                }
            } catch (HttpException ex) {
                PubLog.debug("UploadFileTask.uploadFile, http request exception=" + ex.getMessage());
            } catch (Exception ex) {
                PubLog.debug("UploadFileTask.uploadFile, exception=" + ex.toString());
            }

            // retryCount values 0, 1 and 2 reschedule after 10, 20 and 30 seconds, so a file gets
            // at most four attempts before failure is reported.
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
     * Ignores callbacks that do not advance. It notifies only when percent reaches the next
     * multiple of 3, moving up one step per event: jumping from 2% straight to 50% sends one event
     * at 50 but raises the threshold only to 6, so the next advancing callback notifies again.
     */
    final void onProgress(long total, long done) {
        if (pubMgr == null || done <= lastProgress)
            return;

        lastProgress = done;
        int percent = (int) (done * 100 / total);
        if (percent >= progressStep*3) {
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
