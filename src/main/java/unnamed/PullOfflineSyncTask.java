/*
 * Fetches offline sync data over HTTP and hands the result to the client's offline message helper.
 * Each run makes one GET with the timestamp as a JSON body and identity headers. A zero rescode
 * leads to Base64-decoding data.sync_data into a PimSyncRead, and any other rescode is passed on
 * as is. Every callback also gets a flag that is true only while no retry has been made. A null
 * body or an exception reports code 1, and the same instance is then reposted on TaskScheduler, up
 * to three times.
 */
package unnamed;

import android.util.Base64;

import org.json.JSONObject;

public class PullOfflineSyncTask implements Runnable {
    private ImClient connection = null;
    private long uid = 0L;
    private short appId = 0;
    private int deviceType = 0;
    private String cookie = null;
    private long timestamp = 0L;
    private int mRetries = 0;
    /**
     * Delay in milliseconds before each repost, indexed by the number of retries already made.
     */
    private int[] mRetryDelay = new int[]{1000, 3000, 5000};

    public PullOfflineSyncTask(ImClient connection, long uid, short appId, int deviceType, String cookie, long timestamp) {
        this.connection = connection;
        this.uid = uid;
        this.appId = appId;
        this.deviceType = deviceType;
        this.cookie = cookie;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        this.pullOfflineSync();
    }

    private void pullOfflineSync() {
        // The endpoint depends on the session's environment type and the number 202 passed to
        // ApiUrls.buildUrl.
        String url = ApiUrls.buildUrl(this.connection.getAppInfo().getSession().getEnvType(), 202);
        TimingTracker.recordEvent("imscst");
        TimingTracker.startTiming("imscss", String.valueOf(this.uid));

        try {
            JSONObject json = new JSONObject();
            json.put("ts", this.timestamp);
            ImLog.debug("PullOfflineSyncReadTask.run, url=" + url + ", json=" + json.toString() + ", uid=" + this.uid);
            FluentHttpRequest.setDebug(true);
            // A GET that still sends the JSON {"ts": timestamp} as its body, with uid, cookie,
            // appId and deviceType as headers; connect and read each time out after 5 s.
            String result = FluentHttpRequest.get(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8").header("u", Long.toString(this.uid)).header("ck", this.cookie).header("ai", Short.toString(this.appId)).header("dt", Integer.valueOf(this.deviceType)).send(json.toString()).body();
            if(result != null) {
                ImLog.debug("PullOfflineSyncReadTask.run, result=" + result);
                JsonWrapper body = new JsonWrapper(result);
                int errcode = body.getInt("rescode");
                if(errcode == 0) {
                    JsonWrapper dataJson = body.getObject("data");
                    String base64SyncData = dataJson.getString("sync_data");
                    // A zero rescode with no sync_data is treated as success with nothing to
                    // apply: code 0, a null PimSyncRead, and no retry.
                    if(base64SyncData == null) {
                        this.connection.getOfflineMsgHelper().onOffLineSyncRead(0, null, this.mRetries == 0);
                        return;
                    }

                    byte[] sync_data = Base64.decode(base64SyncData, Base64.DEFAULT);
                    if(sync_data == null) {
                        this.connection.getOfflineMsgHelper().onOffLineSyncRead(0, null, this.mRetries == 0);
                        return;
                    }

                    PimSyncRead sync = new PimSyncRead();
                    sync.unmarshall(sync_data);
                    this.connection.getOfflineMsgHelper().onOffLineSyncRead(0, sync, this.mRetries == 0);
                    return;
                }

                // A non-zero rescode is reported as is and ends the task without a retry.
                this.connection.getOfflineMsgHelper().onOffLineSyncRead(errcode, null, this.mRetries == 0);
                return;
            }
        } catch (Exception e) {
            ImLog.error("PullOfflineSyncReadTask.run, e=" + e.getMessage());
        }

        // Reached when the body is null or a step above threw; code 1 is reported before the
        // repost, so the helper sees every failed attempt.
        this.connection.getOfflineMsgHelper().onOffLineSyncRead(1, null, this.mRetries == 0);
        if(this.mRetries < 3) {
            // The delay comes from the count before it is incremented: the first three failures
            // wait 1000, 3000 and 5000 ms. The fourth failure posts nothing more, which gives at
            // most four attempts.
            TaskScheduler.getInstance().postDelayed(this, this.getRetryDelay(this.mRetries));
            ++this.mRetries;
            ImLog.error("PullOfflineSyncReadTask.mRetries=" + this.mRetries);
        }
    }

    /**
     * Clamps the index at 2, so a count of 2 or more uses the last delay.
     */
    private int getRetryDelay(int mRetries) {
        return mRetries < 2?this.mRetryDelay[mRetries]:this.mRetryDelay[2];
    }
}
