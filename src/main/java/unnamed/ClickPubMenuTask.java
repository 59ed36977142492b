/*
 * Sends one menu-click request to the pub info service and reports the outcome to its
 * PubInfoHelper. The constructor only stores what run needs. run builds the URL from path id 103,
 * posts a JSON body with identity headers, and calls onClickPubMenuRes with 0 on success or 1
 * otherwise.
 */
package unnamed;

import org.json.JSONObject;

public class ClickPubMenuTask implements Runnable {
    private PubInfoHelper listener = null;
    private long subUid = 0;
    private long uid = 0;
    private short appId = 0;
    private byte deviceType = 0;
    private String cookie = null;
    private String action = null;

    /**
     * PubInfoHelper.clickPubMenu passes the pub id as subUid, the clicked key as action and its
     * pubType as uid; cookie travels only as the ck header.
     */
    public ClickPubMenuTask(PubInfoHelper pubInfoHelper, long subUid, String action,
                            long uid, short appid, byte deviceType, String cookie) {
        listener = pubInfoHelper;
        this.subUid = subUid;
        this.uid = uid;
        appId = appid;
        this.deviceType = deviceType;
        this.cookie = cookie;
        this.action = action;
    }

    @Override
    public void run() {
        try {
            String url = PubApiUrl.getUrl(listener.getPubManager().getClient().getHub().getEnvType(), 103);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("u", uid);
            jsonObject.put("su", subUid);
            jsonObject.put("ac", action);

            FluentHttpRequest.setKeepAlive(true);
            String result = FluentHttpRequest.post(url).readTimeout(5000).connectTimeout(5000).header("Content-Type", "application/json")
                    .header("charset", "utf-8").header("u", Long.toString(uid))
                    .header("ck", cookie).header("ai", Short.toString(appId))
                    .header("dt", Byte.toString(deviceType)).send(jsonObject.toString()).body();
            PubLog.info("ClickPubMenuTask.run, url=" + url + ", json=" + jsonObject.toString() + ", uid=" + uid + ", result=" + result);
            // Only a non-null body whose rescode is 0 counts as success and returns early.
            if (result != null) {
                JsonWrapper response = new JsonWrapper(result);
                int rescode = response.getInt("rescode");
                if (rescode == 0) { //SUCCESS
                    listener.onClickPubMenuRes(rescode, subUid, action);
                    return;
                }
            }
        } catch (Exception e) {
            PubLog.debug("ClickPubMenuTask.run, ex=" + e.getMessage());
        }
        // Reached on a null body, a nonzero rescode or any exception, so the callback sees the
        // single failure code 1 instead of the server's own rescode.
        listener.onClickPubMenuRes(1, subUid, action);
    }
}
