package unnamed;

import java.io.File;

/**
 * Uploads an image file by POST and reports the outcome through
 * ImageMessageHandler.onUploadResult, with 4 on success and 3 on failure. The content type comes
 * from fileType. The request asks for a thumbnail and a big version, and reserve32_4 decides
 * whether the original is used as the big one and whether its url is kept. On success the
 * thumbnail, big and original urls and the token are written into a copy of the message. Failures
 * repost the same instance with growing delays, and progress is sent to ImClient in 5 percent
 * steps.
 */
public class UploadImageTask implements Runnable {
    private ImageMessageHandler listener = null;
    private short appId = 0;
    private long uid = 0L;
    private String cookie = null;
    private String fileType = null;
    private MsgInfo message = null;
    private int retries = 0;
    /**
     * The progress threshold is mProgressStep * 5 percent; it rises by one step after each
     * notification.
     */
    private int mProgressStep = 1;
    private long mProgress;
    /**
     * Delays in ms for the first, second and later retries.
     */
    private int[] retryDelays = new int[]{10000, 20000, 30000};
    private ImClient manager;

    public UploadImageTask(ImageMessageHandler handler, MsgInfo msgItem, short appId, long uid, String cookie, String fileType) {
        this.listener = handler;
        this.appId = appId;
        this.uid = uid;
        this.cookie = cookie;
        this.fileType = fileType;
        // The copy receives the returned urls and token, so the caller's message is not changed.
        this.message = msgItem.copy();
        if(this.listener != null) {
            this.manager = this.listener.getManager();
        }

    }

    @Override
    public void run() {
        this.uploadImage();
    }

    private void uploadImage() {
        // When the manager reports online, status 3 is sent at once and no request is made.
        if(this.manager.isOnline()) {
            this.logUploadId();
            this.listener.onUploadResult(3, this.message);
            return;
        }

        String url = ApiUrls.buildUrl(this.listener.getManager().getAppInfo().getSession().getEnvType(), 11);
        // Only "png", "bmp" and "gif" map to their own image type; any other value, for example
        // "jpg", is sent as image/jpeg.
        String contentType = this.fileType.equals("png")?"image/" + "png":(this.fileType.equals("bmp")?"image/" + "bmp":(this.fileType.equals("gif")?"image/" + "gif":"image/" + "jpeg"));

        try {
            File file = new File(this.message.content);
            long length = file.length();
            int timeOut = UploadTimeouts.timeoutFor(length);
            // lastIndexOf gives -1 when there is no separator, so substring(0) keeps the whole
            // path; "/a/b.png" yields "b.png".
            int index = this.message.content.lastIndexOf(File.separator);
            String name = this.message.content.substring(index + 1);
            // reserve32_4 == 1 sends origin-as-big "false", and any other value sends "true"; the
            // same flag decides below whether the original url is stored.
            String txImage = this.message.reserve32_4 == 1?"false":"true";
            ImLog.debug("UploadImageTask.postFile, timeOut=" + timeOut + ", len=" + length + ", name=" + name+",msgUuid = " + this.message.msgUuid);
            FluentHttpRequest.setDebug(true);
            // The image bytes are the body. The thumbnail and big headers are always "true", and
            // secure is always "false".
            String result = FluentHttpRequest.post(url).readTimeout(timeOut).connectTimeout(5000).header("Content-Type", contentType).header("u", Long.valueOf(this.uid)).header("ck", this.cookie).header("ai", Short.toString(this.appId)).header("dt", Byte.valueOf((byte)1)).header("version", LoginSession.getInstance().getOs()).header("name", name).header("thumbnail", "true").header("big", "true").header("origin-as-big", txImage).header("secure", "false").progress(new UploadProgressListener() {
                @Override
                public void onProgress(long current, long total) {
                    UploadImageTask.this.onProgress(total, current);
                }
            }).send(file).body();
            if(result != null) {
                ImLog.debug("UploadImageTask.postFile, result=" + result);
                JsonWrapper body = new JsonWrapper(result);
                int rescode = body.getInt("rescode");
                // On rescode 0 with a data object, thumb_url goes to content_reserve1, big_url to
                // content_reserve2 and the token to reserve_string3, and status 4 ends the task.
                // Rescode 0 without data falls through to a retry.
                if(rescode == 0) {
                    JsonWrapper dataJson = body.getObject("data");
                    if(dataJson != null) {
                        String urlPath = dataJson.getString("url");
                        String thumbUrlPath = dataJson.getString("thumb_url");
                        String bigUrlPath = dataJson.getString("big_url");
                        String token = dataJson.getString("token");
                        this.message.content_reserve1 = thumbUrlPath;
                        this.message.content_reserve2 = bigUrlPath;
                        // The original url is kept in content_reserve3 only when reserve32_4 is 1;
                        // otherwise content_reserve3 is left as it was.
                        if(this.message.reserve32_4 == 1) {
                            this.message.content_reserve3 = urlPath;
                        }

                        this.message.reserve_string3 = token;
                        this.listener.onUploadResult(4, this.message);
                        ImLog.debug("UploadImageTask.postFile, url=" + urlPath);
                        return;
                    }
                } else if(rescode == 1000 || rescode == 20) {
                    this.logUploadId();
                    this.listener.onUploadResult(3, this.message);
                    return;
                }
            }
        } catch (HttpException e) {
            ImLog.error("UploadImageTask.postFile, http request exception=" + e.getMessage() + ", msgUuid = " + this.message.msgUuid);
        } catch (Exception e) {
            ImLog.error("UploadImageTask.postFile, exception=" + e.getMessage() + ", msgUuid = " + this.message.msgUuid);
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
        // Only a rise past the highest byte count seen is handled, and that count survives a
        // repost.
        if(this.manager != null && current > this.mProgress) {
            this.mProgress = current;
            int progress = (int)(current * 100L / total);
            // Example with total 200: current 12 gives 6 ≥ 5, so it notifies and the threshold
            // becomes 10. Then 18 gives 9 and is skipped, while 22 gives 11 and notifies, moving
            // the threshold to 15.
            if(progress >= this.mProgressStep * 5) {
                this.manager.notifyUploadState(this.message.msgUuid, progress);
                ++this.mProgressStep;
            }
        }

    }

    /**
     * Clamps the index at 2, so any later retry uses the 30 s delay.
     */
    private int getRetryDelay(int retries) {
        return retries < 2?this.retryDelays[retries]:this.retryDelays[2];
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
