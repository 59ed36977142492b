/*
 * Uploads a video file as a video/mpeg POST and reports the outcome through
 * VideoMsgHandler.onUploadResult, with 4 on success and 3 on failure. On success the message
 * copy's content is replaced by the returned url, and the screenshot url and token are stored
 * beside it. Progress goes to the handler's ImClient in 5 percent steps. Failed attempts repost
 * this same instance on TaskScheduler, so the retry count and progress carry over.
 */
package unnamed;

import java.io.File;

public class UploadVideoTask implements Runnable {
    private VideoMsgHandler listener = null;
    private short appId = 0;
    private long uid = 0L;
    private String cookie = null;
    private MsgInfo message = null;
    private int retries = 0;
    private int mProgressStep = 1;
    private long mProgress;
    /**
     * Delays in ms for the first, second and later retries.
     */
    private int[] retryDalays = new int[]{10000, 20000, 30000};

    public UploadVideoTask(VideoMsgHandler handler, MsgInfo msgItem, short appId, long uid, String cookie) {
        this.listener = handler;
        this.message = msgItem.copy();
        this.appId = appId;
        this.uid = uid;
        this.cookie = cookie;
    }

    @Override
    public void run() {
        this.uploadVideo();
    }

    private void uploadVideo() {
        // getContext() returns the ImClient also used for progress. When online, it reports
        // status 3 with no request.
        if(this.listener.getContext().isOnline()) {
            this.logUploadId();
            this.listener.onUploadResult(3, this.message);
            return;
        }
        String url = ApiUrls.buildUrl(this.listener.getContext().getAppInfo().getSession().getEnvType(), 13);

        try {
            // The local video path is read from content_reserve2 and not from content, which
            // success later overwrites with the server url.
            File file = new File(this.message.content_reserve2);
            long length = file.length();
            int timeOut = UploadTimeouts.timeoutFor(length);
            FluentHttpRequest.setDebug(true);
            // The video bytes are the body; the type is sent in both the Content-Type and
            // contentType headers.
            String result = FluentHttpRequest.post(url).readTimeout(timeOut).connectTimeout(5000).header("Content-Type", "video/mpeg").header("u", Long.valueOf(this.uid)).header("ck", this.cookie).header("ai", Short.toString(this.appId)).header("dt", Byte.valueOf((byte)1)).header("version", LoginSession.getInstance().getOs()).header("contentType", "video/mpeg").header("secure", "false").progress(new UploadProgressListener() {
                @Override
                public void onProgress(long current, long total) {
                    UploadVideoTask.this.onProgress(total, current);
                }
            }).send(file).body();
            if(result != null) {
                ProtoLog.info("UploadVideoTask.uploadVideo, result=" + result);
                JsonWrapper body = new JsonWrapper(result);
                int rescode = body.getInt("rescode");
                // On rescode 0 with a data object, content becomes the server url,
                // content_reserve1 the screenshot url and reserve_string3 the token, and status 4
                // ends the task. Rescode 0 without data falls through to a retry.
                if(rescode == 0) {
                    JsonWrapper dataJson = body.getObject("data");
                    if(dataJson != null) {
                        String urlPath = dataJson.getString("url");
                        String screenshotPath = dataJson.getString("screenshot_url");
                        String token = dataJson.getString("token");
                        this.message.content = urlPath;
                        this.message.content_reserve1 = screenshotPath;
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
        } catch (Exception e) {
            ProtoLog.error("UploadVideoTask.uploadVideo, ex=" + e.getMessage());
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
        // The context is fetched on each callback and skipped when null, so progress is dropped
        // rather than failing.
        ImClient context = this.listener.getContext();
        if(context != null && current > this.mProgress) {
            this.mProgress = current;
            int progress = (int)(current * 100L / total);
            // Example with total 100: current 5 notifies at 5 and raises the threshold to 10;
            // current 8 is then skipped.
            if(progress >= this.mProgressStep * 5) {
                context.notifyUploadState(this.message.msgUuid, progress);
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

    private void logUploadId() {
        if(this.message != null) {
            TimingTracker.recordEvent("uplder", "cmid", this.message.msgUuid);
        }

    }
}
