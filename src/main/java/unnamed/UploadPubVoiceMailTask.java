/*
 * Uploads a voice message's local file (content) as audio/amr to API 12 and reports to
 * AudioMsgSwitch.statusUploadSuccess: 4 with the url in contentReserve1 and the token in
 * reserveString3, or 3 on failure. It edits and hands on message.copy(); statusUploadSuccess uses
 * the returned url to rename the local file and send the packet. No progress listener is set.
 * Failures other than rescode 1000 or 20 retry after 10, 20 and 30 seconds before 3 is reported.
 */
package unnamed;

import java.io.File;

public class UploadPubVoiceMailTask implements Runnable {
    private AudioMsgSwitch callback = null;
    private PubMsgInfo message = null;

    private short appId = 0;
    private long uid = 0;
    private String cookie = null;

    private int retryCount = 0;
    private int[] retryDelays = { 10 * 1000, 20 * 1000, 30 * 1000 };

    public UploadPubVoiceMailTask(AudioMsgSwitch callback, PubMsgInfo message, short appId, long uid, String cookie) {
        this.callback = callback;
        // The task edits and hands on the object returned by copy() rather than the caller's
        // reference.
        this.message = message.copy();
        this.appId = appId;
        this.uid = uid;
        this.cookie = cookie;
    }

    @Override
    public void run() {
        postFile();
    }

    private void postFile() {
        // status 3: upload failed, status 4: uploaded
        if (this.callback.getMsgManager().isOnline()) {
            reportCmid();
            callback.statusUploadSuccess(3, message);
        } else {
            try {
                File file = new File(message.content);
                // The read timeout scales with the file size through UploadTimeouts; the connect
                // timeout is a fixed 5 seconds.
                int timeOut = UploadTimeouts.timeoutFor(file.length());

                String url = PubApiUrl.getUrl(callback.getMsgManager().getClient().getHub().getEnvType(), 12);

                FluentHttpRequest.setDebug(true);
                String data = FluentHttpRequest.post(url).readTimeout(timeOut).connectTimeout(5000)
                        .header("Content-Type", "audio/amr").header("u", uid)
                        .header("ck", cookie).header("ai", Short.toString(appId))
                        .header("dt", (byte) 1)
                        .header("version", LoginSession.getInstance().getOs())
                        .header("secure", "false")
                        .send(file).body();

                if (data != null) {
                    JsonWrapper result = new JsonWrapper(data);
                    int rescode = result.getInt("rescode");
                    if (rescode == 0) {
                        JsonWrapper jsonObj = result.getObject("data");
                        if (jsonObj != null) {
                            String voiceUrl = jsonObj.getString("url");
                            String fileToken = jsonObj.getString("token");
                            // contentReserve1 must hold the url before the callback, since
                            // statusUploadSuccess derives the renamed file name from it and
                            // sendStatus puts it in the packet.
                            message.contentReserve1 = voiceUrl;
                            message.reserveString3 = fileToken;
                            callback.statusUploadSuccess(4, message);
                            ProtoLog.info("UploadVoiceMailTask.postFile, result=" + data + ", url=" + voiceUrl);
                            return;
                        }
                    } else if (rescode == 1000 || rescode == 20) {
                        reportCmid();
                        callback.statusUploadSuccess(3, message);
                        return;
                    }
                }
            } catch (Exception ex) {
                ProtoLog.error("UploadVoiceMailTask.uploadVoiceMial, ex=" + ex.getMessage());
            }

            // retryCount values 0, 1 and 2 reschedule after 10, 20 and 30 seconds; a fourth failed
            // attempt reports 3.
            if (retryCount <= 2) {
                TaskScheduler.getInstance().postDelayed(this, getRetryDelay(retryCount));
                retryCount++;
            } else {
                reportCmid();
                callback.statusUploadSuccess(3, message);
            }
        }
    }

    private int getRetryDelay(int retryCount) {
        // A count of 2 or above uses the last delay.
        return retryCount < 2 ? retryDelays[retryCount] : retryDelays[2];
    }

    private void reportCmid() {
        // Records a cmid event for the msgUuid before each failure report.
        if (message != null) {
            TimingTracker.recordEvent("uplder", "cmid", message.msgUuid);
        }
    }
}
