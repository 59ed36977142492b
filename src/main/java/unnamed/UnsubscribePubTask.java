/*
 * Runs on a worker and requests removal of a subscription through API 105, then reports once
 * through PubInfoHelper.onUnsubscribeRes. A non-null body passes its rescode on with the requested
 * subUid. A null body or any exception, including one while building the url, passes rescode 1
 * instead. Each run makes a single request.
 */
package unnamed;

import org.json.JSONObject;

public class UnsubscribePubTask implements Runnable {
    private PubInfoHelper callback = null;

    private long subUid = 0;
    private long uid = 0;
    private short appId = 0;
    private byte dataType = 0;
    private String cookie = null;

    private int retryCount = 0;

    public UnsubscribePubTask(PubInfoHelper callback, long pubUid, long uid, short appId,
                                byte dataType, String cookie) {
        this.callback = callback;
        // The constructor's pubUid argument is stored as subUid and sent as the su field.
        this.subUid = pubUid;
        this.uid = uid;
        this.appId = appId;
        this.dataType = dataType;
        this.cookie = cookie;
    }

    @Override
    public void run() {
        unsubscribe(this.subUid);
    }

    private void unsubscribe(long subUid) {
        String url = null;
        try {
            url = PubApiUrl.getUrl(callback.getPubManager().getClient().getHub().getEnvType(), 105);
            JSONObject json = new JSONObject();
            json.put("su", subUid);
            json.put("u", uid);

            FluentHttpRequest.setDebug(true);
            String strJson = FluentHttpRequest.get(url).connectTimeout(5000).readTimeout(5000)
                .header("Content-Type", "application/json").header("charset", "utf-8")
                .header("u", Long.toString(uid)).header("ck", cookie)
                .header("ai", Short.toString(appId)).header("dt", Byte.toString(dataType))
                .send(json.toString()).body();
            // Logged before the null check, so a missing body shows as null in the log.
            PubLog.info("UnsubscribePubTask.unsubscribe, url=" + url + ", json=" + json.toString() + ", uid="+ uid + ", result=" + strJson);
            int rescode = 1;
            if (strJson != null) {
                JsonWrapper jsonObj = new JsonWrapper(strJson);
                // Whatever rescode the server returns, zero or not, is passed on unchanged.
                rescode = jsonObj.getInt("rescode");

                callback.onUnsubscribeRes(rescode, this.subUid);
                return;
            }
        } catch (Exception ex) {
            PubLog.debug("UnsubscribePubTask.unsubscribe, ex=" + ex.toString());
        }

        callback.onUnsubscribeRes(1, this.subUid);
    }
}
