/*
 * Asks the server to subscribe the user to one pub and reports the outcome to onSubscribeRes with
 * the pub id. The body carries the pub id as su and the user id as u, along with the same identity
 * headers the other tasks use. The server's rescode is passed on, or 1 on a null body or
 * exception, and nothing is retried.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Task to subscribe a pub on the server.
 */
public class SubscribePubTask implements Runnable {

    private PubInfoHelper listener = null;
    private long pubId = 0;
    private long uid = 0;
    private short appId = 0;
    private byte deviceType = 0;
    private String cookie = null;
    private int retryCount = 0;

    public SubscribePubTask(PubInfoHelper listener, long pubId, long uid, short appId, byte deviceType, String cookie) {
        this.listener = listener;
        this.pubId = pubId;
        this.uid = uid;
        this.appId = appId;
        this.deviceType = deviceType;
        this.cookie = cookie;
    }

    @Override
    public void run() {
        subscribe(pubId);
    }

    /**
     * The parameter receives this.pubId from run, and the callbacks read the field, so both hold
     * the same value.
     */
    private void subscribe(long pubId) {
        String subscribeUrl = null;
        try {
            subscribeUrl = PubApiUrl.getUrl(listener.getPubManager().getClient().getHub().getEnvType(), 104);

            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("su", pubId);
            jsonRequest.put("u", this.uid);

            FluentHttpRequest.setDebug(true);
            String result = FluentHttpRequest.post(subscribeUrl).connectTimeout(5000).readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(this.uid))
                    .header("ck", cookie)
                    .header("ai", Short.toString(appId))
                    .header("dt", Byte.toString(this.deviceType))
                    .send(jsonRequest.toString()).body();
            // Logged after the call returns, so a request that throws appears only in the catch's
            // debug line.
            PubLog.info("SubscribePubTask.subscribe, url=" + subscribeUrl + ", json=" + jsonRequest.toString()
                    + ", uid=" + this.uid + ", result=" + result);

            if (result != null) {
                JsonWrapper jwResult = new JsonWrapper(result);
                int rescode = jwResult.getInt("rescode");

                // Any body, whatever its rescode, counts as an answer and ends the task.
                listener.onSubscribeRes(rescode, this.pubId);
                return;
            }
        } catch (Exception e) {
            PubLog.debug("SubscribePubTask.subscribe, ex=" + e.toString());
        }
        //error
        listener.onSubscribeRes(1, this.pubId);
    }
}
