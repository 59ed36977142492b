/*
 * Uploads a local file as a raw octet-stream POST and reports the outcome through
 * FileMessageHandler.onUploadResult, with 4 on success and 3 on failure. The task works on a copy
 * of the message and writes the returned url and token into it. It forwards throttled progress to
 * ImClient.notifyUploadState. Failed attempts repost this same instance on TaskScheduler, so the
 * retry count and progress fields carry over between runs.
 */
package unnamed;

import java.io.File;

public class UploadFileTask implements Runnable {
    private FileMessageHandler listener = null;
    private MsgInfo message = null;
    private long uid = 0L;
    private short appId = 0;
    private String cookie = null;
    private int retries = 0;
    /**
     * The progress threshold is mProgressStep * 3 percent; it rises by one step after each
     * notification.
     */
    private int mProgressStep = 1;
    private long mProgress;
    /**
     * Delays in ms for the first, second and later retries.
     */
    private int[] retryDalays = new int[]{10000, 20000, 30000};
    private ImClient manager;

    public UploadFileTask(FileMessageHandler handler, MsgInfo msgItem, long uid, short appId, String cookie) {
        this.listener = handler;
        // Working on a copy means the url and token written on success change only this task's
        // message, which is then passed to the handler.
        this.message = msgItem.copy();
        this.uid = uid;
        this.appId = appId;
        this.cookie = cookie;
        if(this.listener != null) {
            this.manager = this.listener.getManager();
        }

    }

    @Override
    public void run() {
        this.uploadFile();
    }

    private void uploadFile() {
        // When the manager reports online, status 3 is sent at once and no request is made.
        if(this.manager.isOnline()) {
            this.logUploadId();
            this.listener.onUploadResult(3, this.message);
            return;
        }
        String url = ApiUrls.buildUrl(this.listener.getManager().getAppInfo().getSession().getEnvType(), 1);

        try {
            // content holds the local path of the file to send; its length picks the read timeout
            // through UploadTimeouts.
            File file = new File(this.message.content);
            long length = file.length();
            int timeOut = UploadTimeouts.timeoutFor(length);
            ImLog.debug("UploadFileTask.postFile, timeOut=" + timeOut + ", len=" + length+",msgUuid = " + this.message.msgUuid);
            FluentHttpRequest.setDebug(true);
            // The body is the file's raw bytes. The "name" header comes from content_reserve1, and
            // the listener gets progress callbacks while the body is written.
            String result = FluentHttpRequest.post(url).readTimeout(timeOut).connectTimeout(5000).header("Content-Type", "application/octet-stream").header("u", Long.valueOf(this.uid)).header("ck", this.cookie).header("ai", Short.toString(this.appId)).header("dt", Byte.valueOf((byte)1)).header("version", LoginSession.getInstance().getOs()).header("name", this.message.content_reserve1).header("secure", "false").progress(new UploadProgressListener() {
                @Override
                public void onProgress(long current, long total) {
                    // The listener's (current, total) are reordered to match onProgress(total,
                    // current).
                    UploadFileTask.this.onProgress(total, current);
                }
            }).send(file).body();
            if(result != null) {
                ProtoLog.info("UploadFileTask.uploadFile, result=" + result);
                JsonWrapper body = new JsonWrapper(result);
                int rescode = body.getInt("rescode");
                // On rescode 0 with a data object, the url goes into content_reserve3 and the
                // token into reserve_string3, and status 4 ends the task. Rescode 0 without data
                // falls through to the retry below.
                if(rescode == 0) {
                    JsonWrapper dataJson = body.getObject("data");
                    if(dataJson != null) {
                        String urlPath = dataJson.getString("url");
                        String token = dataJson.getString("token");
                        this.message.content_reserve3 = urlPath;
                        this.message.reserve_string3 = token;
                        this.listener.onUploadResult(4, this.message);
                        return;
                    }
                } else if(rescode == 1000 || rescode == 20) {
                    this.logUploadId();
                    this.listener.onUploadResult(3, this.message);
                    return;
                }
            }
        } catch (HttpException e) {
            ProtoLog.error("UploadFileTask.uploadFile, http request exception=" + e.getMessage() + ", msgUuid = " + this.message.msgUuid);
        } catch (Exception e) {
            ProtoLog.error("UploadFileTask.uploadFile, exception=" + e.toString() + ", msgUuid = " + this.message.msgUuid);
        }

        // retries 0, 1 and 2 repost after 10, 20 and 30 s. A fourth failed attempt reports status
        // 3 instead.
        if(this.retries <= 2) {
            TaskScheduler.getInstance().postDelayed(this, this.getRetryDelay(this.retries));
            ++this.retries;
        } else {
            this.logUploadId();
            this.listener.onUploadResult(3, this.message);
        }

    }

    final void onProgress(long total, long current) {
        // Only a rise past the highest byte count seen is handled. Because mProgress survives a
        // repost, a retried upload reports nothing until it passes the earlier attempt's mark.
        if(this.manager != null && current > this.mProgress) {
            this.mProgress = current;
            int progress = (int)(current * 100L / total);
            // Example with total 1000: current 40 gives 4 ≥ 3, so it notifies and the threshold
            // becomes 6. Then 50 gives 5 and is skipped, while 70 gives 7 and notifies, moving the
            // threshold to 9. A large jump raises the threshold by only one step.
            if(progress >= this.mProgressStep * 3) {
                this.manager.notifyUploadState(this.message.msgUuid, progress);
                ++this.mProgressStep;
            }
        }

    }

    /**
     * Clamps the index at 2, so any later retry uses the 30 s delay.
     */
    private int getRetryDelay(int retries) {
        return retries < 2?this.retryDalays[retries]:this.retryDalays[2];
    }

    /**
     * Records a timing event tagged with the message uuid on every path that ends in status 3.
     */
    private void logUploadId() {
        if(this.message != null) {
            TimingTracker.recordEvent("uplder", "cmid", this.message.msgUuid);
        }

    }
}
