/*
 * Runs on a worker and sends a request with the user uid and the su value to API 111, then reports
 * the outcome to PubInfoHelper.onSetSubscribeState. A non-null response passes its rescode on with
 * the su from its data object, or the requested one when that is absent, and false as the last
 * argument. A null body or any exception passes rescode 1, the requested su and true instead.
 */
package unnamed;

import org.json.JSONObject;

public class UnstarSysPubTask implements Runnable {
    private PubInfoHelper callback = null;
    private long uid;
    private short appId;
    private String cookie = null;
    private byte dataType = 0;
    private long subUid;

    public UnstarSysPubTask(PubInfoHelper callback, long uid, short appId, String cookie, byte dataType, long su) {
        this.callback = callback;
        this.uid = uid;
        this.appId = appId;
        this.cookie = cookie;
        this.subUid = su;
        this.dataType = dataType;
    }

    @Override
    public void run() {
        String url = PubApiUrl.getUrl(callback.getPubManager().getClient().getHub().getEnvType(), 111);
        try {
            JSONObject json = new JSONObject();
            json.put("u", uid);
            json.put("su", subUid);
            PubLog.info("UnstarSysPubTask.run, url=" + url + ", json=" + json.toString());
            FluentHttpRequest.setDebug(true);
            // The json body goes out on a GET request, with uid, cookie, app id and data type also
            // sent as headers; connect and read timeouts are both 5 seconds.
            String strJson = FluentHttpRequest.get(url).connectTimeout(5000).readTimeout(5000)
                    .header("Content-Type", "application/json").header("charset", "utf-8")
                    .header("u", Long.toString(uid)).header("ck", cookie)
                    .header("ai", Short.toString(appId)).header("dt", Byte.toString(dataType))
                    .send(json.toString()).body();
            if (strJson != null) {
                PubLog.info("UnstarSysPubTask.run, result=" + strJson);
                JsonWrapper jsonObj = new JsonWrapper(strJson);
                int rescode = jsonObj.getInt("rescode");

                JSONObject data = jsonObj.getJsonObject("data");
                // Falls back to the requested su when the response has no data object or no su
                // key.
                long resultSu = subUid;
                if (data != null && data.has("su"))
                    resultSu = data.getLong("su");

                callback.onSetSubscribeState(rescode, resultSu, false);
                return;
            }
        } catch (Exception ex) {
            PubLog.debug("UnstarSysPubTask.run, e=" + ex.getMessage());
        }

        callback.onSetSubscribeState(1, subUid, true);
    }
}
