/*
 * Uploads a voice recording as an audio/amr POST and reports the outcome through
 * AudioMsgHandler.handleStatus, with 4 on success and 3 on failure. On success the returned url
 * and token are written into a copy of the message. No progress is reported. Failed attempts
 * repost this same instance on TaskScheduler with growing delays until three retries are used.
 */
package unnamed;

import java.io.File;

public class UploadVoiceMailTask implements Runnable {
    private AudioMsgHandler listener = null;
    private short appId = 0;
    private long uid = 0L;
    private String cookie = null;
    private MsgInfo message = null;
    private int retries = 0;
    /**
     * Delays in ms for the first, second and later retries.
     */
    private int[] retryDalays = new int[]{10000, 20000, 30000};

    public UploadVoiceMailTask(AudioMsgHandler handler, MsgInfo msgItem, short appId, long uid, String cookie) {
        this.listener = handler;
        this.message = msgItem.copy();
        this.appId = appId;
        this.uid = uid;
        this.cookie = cookie;
    }

    @Override
    public void run() {
        this.uploadVoice();
    }

    private void uploadVoice() {
        // When the controller reports online, status 3 is sent at once and no request is made.
        if(this.listener.getController().isOnline()) {
            this.logUploadId();
            this.listener.handleStatus(3, this.message);
            return;
        }
        String url = ApiUrls.buildUrl(this.listener.getController().getAppInfo().getSession().getEnvType(), 12);

        try {
            // content holds the local path of the recording; its length picks the read timeout.
            File file = new File(this.message.content);
            int timeOut = UploadTimeouts.timeoutFor(file.length());
            FluentHttpRequest.setDebug(true);
            String result = FluentHttpRequest.post(url).readTimeout(timeOut).connectTimeout(5000).header("Content-Type", "audio/amr").header("u", Long.valueOf(this.uid)).header("ck", this.cookie).header("ai", Short.toString(this.appId)).header("dt", Byte.valueOf((byte)1)).header("version", LoginSession.getInstance().getOs()).header("secure", "false").send(file).body();
            if(result != null) {
                ProtoLog.info("UploadVoiceMailTask.postFile, result=" + result);
                JsonWrapper body = new JsonWrapper(result);
                int rescode = body.getInt("rescode");
                if(rescode == 0) {
                    JsonWrapper dataJson = body.getObject("data");
                    if(dataJson != null) {
                        String urlPath = dataJson.getString("url");
                        String token = dataJson.getString("token");
                        // On rescode 0 with a data object, the url goes into content_reserve1 and
                        // the token into reserve_string3, and status 4 ends the task. Rescode 0
                        // without data falls through to a retry.
                        this.message.content_reserve1 = urlPath;
                        this.message.reserve_string3 = token;
                        this.listener.handleStatus(4, this.message);
                        return;
                    }
                } else if(rescode == 1000 || rescode == 20) {
                    this.logUploadId();
                    this.listener.handleStatus(3, this.message);
                    return;
                }
            }
        } catch (Exception e) {
            ProtoLog.error("UploadVoiceMailTask.uploadVoiceMial, ex=" + e.getMessage());
        }

        // retries 0, 1 and 2 repost after 10, 20 and 30 s. A fourth failed attempt reports status
        // 3 instead.
        if(this.retries <= 2) {
            TaskScheduler.getInstance().postDelayed(this, this.getRetryDelay(this.retries));
            ++this.retries;
        } else {
            this.logUploadId();
            this.listener.handleStatus(3, this.message);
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
