/*
 * Fetches one pub's menu and reports it to a PubInfoHelper as raw JSON array text. On rescode 0 it
 * calls onPubMenuRes with code 0 and the menu string, or with null when the data has no menu
 * array. Every other outcome falls through to a single code-1 callback: a null body, a non-zero
 * rescode or an exception. The server's own error code is therefore not passed on.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullPubMenuTask implements Runnable {

    private PubInfoHelper listener = null;
    private long pubId = 0;
    private long uid = 0;
    private short appId = 0;
    private byte deviceType = 0;
    private String cookie = null;

    public PullPubMenuTask(PubInfoHelper listener, long pubId, long uid, short appId, byte deviceType, String cookie) {
        this.listener = listener;
        this.pubId = pubId;
        this.uid = uid;
        this.appId = appId;
        this.deviceType = deviceType;
        this.cookie = cookie;
    }

    @Override
    public void run() {
        getPubMenu();
    }

    private void getPubMenu() {
        String getMenuUrl = null;
        try {
            getMenuUrl = PubApiUrl.getUrl(listener.getPubManager().getClient().getHub().getEnvType(), 102);

            JSONObject jsonRequest = new JSONObject();
            // The body's "u" holds the pub id, while the "u" header carries the user id.
            jsonRequest.put("u", pubId);

            FluentHttpRequest.setDebug(true);
            String result = FluentHttpRequest.post(getMenuUrl).connectTimeout(5000).readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(uid))
                    .header("ck", cookie)
                    .header("ai", Short.toString(appId))
                    .header("dt", Byte.toString(this.deviceType))
                    .send(jsonRequest.toString()).body();
            PubLog.info("PullPubMenuTask.getPubMenu, url=" + getMenuUrl + ", json=" + jsonRequest.toString()
                    + ", uid=" + uid + ", result=" + result);

            //parse json
            if (result != null) {
                JsonWrapper jwResult = new JsonWrapper(result);
                int rescode = jwResult.getInt("rescode");
                if (rescode == 0) {
                    JsonWrapper menuData = jwResult.getObject("data");
                    JSONArray menuArray = menuData.getArray("menu");
                    if (menuArray != null) {
                        // The array is passed on as its JSON text, not as parsed items.
                        listener.onPubMenuRes(0, pubId, menuArray.toString());
                    } else {
                        listener.onPubMenuRes(0, pubId, null);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            PubLog.debug("PullPubMenuTask.getPubMenu, ex=" + e.getMessage());
        }
        listener.onPubMenuRes(1, pubId, null);
    }
}
