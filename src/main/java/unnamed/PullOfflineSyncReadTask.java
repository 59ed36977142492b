/*
 * Fetches the offline read-sync record for one user since a given timestamp and hands it to the
 * chat-state sync. A run posts the timestamp with identity headers, Base64-decodes the returned
 * sync_data and unmarshalls it into a SyncRead. It reports the result through onOffLineSyncRead
 * with a result code and a flag that is true only while retryCount is still 0. A null body or any
 * exception reports code 1 and then reschedules this same instance, up to three retries, so
 * retryCount is the only state carried between runs.
 */
package unnamed;

import android.util.Base64;

import org.json.JSONObject;

public class PullOfflineSyncReadTask implements Runnable {

    private PubMgr context = null;
    private long uid = 0;
    private short appId = 0;
    private int deviceType = 0;
    private String cookie = null;
    private long timestamp = 0;
    private int retryCount = 0;
    /**
     * Read through retryDelay; these are the delays in milliseconds before the first, second and
     * third retry.
     */
    private int[] retryDelays = {1 * 1000, 3 * 1000, 5 * 1000};

    public PullOfflineSyncReadTask(PubMgr context, long uid, short appId, int deviceType, String cookie, long timestamp) {
        this.context = context;
        this.uid = uid;
        this.appId = appId;
        this.deviceType = deviceType;
        this.cookie = cookie;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        pullOfflineSync();
    }

    private void pullOfflineSync() {
        // Endpoint 112, resolved for the client's current environment type.
        String pullOfflineSyncUrl = PubApiUrl.getUrl(context.getClient().getHub().getEnvType(), 112);
        TimingTracker.recordEvent("pbscst");
        TimingTracker.startTiming("pbscss", String.valueOf(uid));
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("ts", timestamp);
            PubLog.info("PullOfflineSyncReadTask.run, url=" + pullOfflineSyncUrl + ", json=" + jsonRequest.toString() + ", uid=" + uid);

            FluentHttpRequest.setDebug(true);
            String result = FluentHttpRequest.post(pullOfflineSyncUrl).connectTimeout(5000).readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(uid))
                    .header("ck", cookie)
                    .header("ai", Short.toString(appId))
                    .header("dt", deviceType)
                    .send(jsonRequest.toString()).body();
            if (result != null) {
                PubLog.info("PullOfflineSyncReadTask.run, result=" + result);

                JsonWrapper jwResult = new JsonWrapper(result);
                int rc = jwResult.getInt("rescode");

                if (rc == 0) {
                    JsonWrapper data = jwResult.getObject("data");
                    String encodedSyncData = data.getString("sync_data");
                    if (encodedSyncData == null) {
                        // no sync data on the server
                        context.getChatStateSync().onOffLineSyncRead(0, null, retryCount == 0 ? true : false);
                        return;
                    }

                    byte[] decodeSyncData = Base64.decode(encodedSyncData, Base64.DEFAULT);
                    // Reached only when decode returns null; a malformed string makes
                    // Base64.decode throw IllegalArgumentException, which the catch sends down the
                    // code-1 retry path.
                    if (decodeSyncData == null) {
                        context.getChatStateSync().onOffLineSyncRead(0, null, retryCount == 0 ? true : false);
                        return;
                    }
                    SyncRead bcRead = new SyncRead();
                    bcRead.unmarshall(decodeSyncData);

                    context.getChatStateSync().onOffLineSyncRead(0, bcRead, retryCount == 0 ? true : false);
                } else {
                    // A non-zero server rescode is passed through unchanged and, unlike a null
                    // body or exception, is not retried.
                    context.getChatStateSync().onOffLineSyncRead(rc, null, retryCount == 0 ? true : false);
                }
                return;
            }
        } catch (Exception e) {
            PubLog.debug("PullOfflineSyncReadTask.run, e=" + e.getMessage());
        }
        // Reached on a null body or any exception. The failure is reported before each reschedule,
        // including the last: four failed runs report with true, false, false, false, and only the
        // first three schedule another run.
        context.getChatStateSync().onOffLineSyncRead(1, null, retryCount == 0 ? true : false);
        if (retryCount < 3) {
            // retryCount is read before the increment, so the delays go 1000, 3000, then 5000 ms.
            TaskScheduler.getInstance().postDelayed(this, retryDelay(retryCount));
            retryCount++;

            PubLog.debug("PullOfflineSyncReadTask.mRetries=" + retryCount);
        }
    }

    /**
     * Clamps the index to the table: 0 gives 1000, 1 gives 3000, and 2 or more gives 5000.
     */
    private int retryDelay(int retryCount) {
        if (retryCount < 2)
            return retryDelays[retryCount];
        return retryDelays[2];
    }
}
