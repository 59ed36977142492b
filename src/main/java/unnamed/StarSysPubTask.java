/*
 * Asks the server to star one system pub for the user and reports the outcome through
 * onSetSubscribeState. Any response body counts as an answer: the server's rescode, zero or not,
 * is passed with true as the last argument. The pub id reported comes from data.su when present. A
 * null body or an exception reports code 1, the requested id and false; there is no retry.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Task to star a system pub.
 */
public class StarSysPubTask implements Runnable {

    private PubInfoHelper listener = null;
    private long uid = 0;
    private short appId = 0;
    private long subId = 0;
    private String cookie = null;
    private byte deviceType = 0;

    public StarSysPubTask(PubInfoHelper listener, long uid, short appId, String cookie, byte deviceType, long subId) {
        this.listener = listener;
        this.uid = uid;
        this.appId = appId;
        this.cookie = cookie;
        this.subId = subId;
        this.deviceType = deviceType;
    }

    @Override
    public void run() {
        String starSysPubUrl = PubApiUrl.getUrl(listener.getPubManager().getClient().getHub().getEnvType(), 110);
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("u", this.uid);
            jsonRequest.put("su", this.subId);
            PubLog.info("StarSysPubTask.run, url=" + starSysPubUrl + ", json=" + jsonRequest.toString());

            FluentHttpRequest.setDebug(true);
            String result = FluentHttpRequest.post(starSysPubUrl).connectTimeout(5000).readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(this.uid))
                    .header("ck", cookie)
                    .header("ai", Short.toString(appId))
                    .header("dt", Byte.toString(deviceType))
                    .send(jsonRequest.toString()).body();
            if (result != null) {
                PubLog.info("StarSysPubTask.run, result=" + result);
                JsonWrapper jwRet = new JsonWrapper(result);
                int rc = jwRet.getInt("rescode");

                // This local copy shadows the field, so the server's su can replace it for the
                // callback without changing this.subId. For example, a request for 5 with response
                // su 6 reports 6.
                long subId = this.subId;
                JSONObject data = jwRet.getJsonObject("data");
                if (data != null && data.has("su")) {
                    subId = data.getLong("su");
                }
                listener.onSetSubscribeState(rc, subId, true);

                return;
            }
        } catch (Exception e) {
            PubLog.debug("StarSysPubTask.run, e=" + e.getMessage());
        }

        // false here marks that no response was parsed, in contrast to the true passed above.
        listener.onSetSubscribeState(1, this.subId, false);
    }
}
