/*
 * Writes a single config value, addressed by key1 and key2, to the user-info service and reports
 * the outcome through setConfigItem. It reduces the outcome to two codes: 0 when the server's
 * rescode is 0, and 1 for any other rescode, a null body, a missing key1 or an exception. The
 * original keys and value are echoed in every setConfigItem call.
 */
package unnamed;

import org.json.JSONObject;

public class UConfigSetTask extends HttpClientTask{
    private UInfoManager listener = null;
    private long uid = 0;
    private short appId = 0;
    private byte dataType = 0;
    private String cookie = null;
    private String key1 = null;
    private String key2 = null;
    private String value = null;

    public UConfigSetTask(UInfoManager listener, long uid, short appId, byte dataType, String cookie, String key1, String key2, String value) {
        super("UConfigSetTask");
        this.listener = listener;
        this.uid = uid;
        this.appId = appId;
        this.dataType = dataType;
        this.cookie = cookie;
        this.key1 = key1;
        this.key2 = key2;
        this.value = value;
    }

    public void run() {
        super.run();

        // Only key1 is checked; a null key2 or value just drops that field from the body, because
        // org.json removes keys put with null.
        if (key1 == null) {
            listener.setConfigItem(1, key1, key2, value);
            return;
        }

        String url = UInfoApiUrls.buildUrl(this.listener.getSdk().getAppInfo().getEnvType(), 7);

        try {
            JSONObject json = new JSONObject();
            json.put("u", uid);
            json.put("k1", key1);
            json.put("k2", key2);
            json.put("v", value);

            FluentHttpRequest.setDebug(true);

            String result = FluentHttpRequest.post(url).connectTimeout(5000).readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(uid))
                    .header("ck", cookie)
                    .header("ai", Short.toString(appId))
                    .header("dt", Byte.toString(dataType))
                    .send(json.toString())
                    .body();
            SdkLog.info("UConfigSetTask.run, result=" + result +
                    ", url=" + url +
                    ", json=" + json.toString());
            if (result != null) {
                JsonWrapper msg = new JsonWrapper(result);
                int rescode = msg.getInt("rescode");
                // e.g. a server rescode of 5 is reported as 1, so the caller never sees the
                // server's own code.
                if(rescode != 0){
                    listener.setConfigItem(1, key1, key2, value);
                }else{
                    listener.setConfigItem(0, key1, key2, value);
                }
                
                return;
            }
        } catch (Exception e) {
            SdkLog.error("UConfigSetTask.run, ex=" + e.getMessage());
        }
        // Null body or exception inside the try: reports 1 with the same keys and value.
        listener.setConfigItem(1, key1, key2, value);
    }
}
