/*
 * Fetches one pub's profile from the server and reports it to a PubInfoHelper. pullPubInfo posts
 * the pub id and copies the fields of the returned data object into a PubInfoItem stamped with
 * local time. It then calls onPullPubInfoRes with code 0 and that item. A non-zero rescode is
 * passed on with a null item, while a null body or any exception reports code 1; there is no
 * retry.
 */
package unnamed;

import org.json.JSONObject;

public class PullPubInfoTask implements Runnable {

    private PubInfoHelper listener = null;
    private long pubId = 0;
    private long uid = 0;
    private short appId = 0;
    private byte deviceType = 0;
    private String cookie = null;
    private int retryCount = 0;
    private int[] retryDelays = {3 * 1000, 5 * 1000, 10 * 1000};

    public PullPubInfoTask(PubInfoHelper listener, long pubId, long uid, short appId, byte deviceType, String cookie) {
        this.listener = listener;
        this.pubId = pubId;
        this.uid = uid;
        this.appId = appId;
        this.deviceType = deviceType;
        this.cookie = cookie;
    }

    @Override
    public void run() {
        pullPubInfo(pubId);
    }

    /**
     * The parameter named uid receives pubId from run and shadows the field. So the body's "u"
     * carries the pub id, while the "u" header carries the user id from this.uid.
     */
    private void pullPubInfo(long uid) {
        String pullPubInfoUrl = null;
        try {
            pullPubInfoUrl = PubApiUrl.getUrl(listener.getPubManager().getClient().getHub().getEnvType(), 101);

            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("u", uid);

            FluentHttpRequest.setDebug(true);
            String result = FluentHttpRequest.post(pullPubInfoUrl).connectTimeout(5000).readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(this.uid))
                    .header("ck", cookie)
                    .header("ai", Short.toString(appId))
                    .header("dt", Byte.toString(deviceType))
                    .send(jsonRequest.toString()).body();
            // Logged after the request, so a request that throws never reaches this line and shows
            // up only in the catch.
            PubLog.info("PullPubInfoTask.pullPubInfo, url=" + pullPubInfoUrl + ", json=" + jsonRequest.toString()
                    + ", uid=" + this.uid + ", result=" + result);

            if (result != null) {
                //parse json
                JsonWrapper jwResult = new JsonWrapper(result);
                int rescode = jwResult.getInt("rescode");
                if (rescode == 0) {
                    JsonWrapper jwPubInfo = jwResult.getObject("data");
                    PubInfoItem pubInfoItem = new PubInfoItem();

                    pubInfoItem.pubId = jwPubInfo.getLong("id");
                    pubInfoItem.passport = jwPubInfo.getString("passport");
                    pubInfoItem.avatarUrl = jwPubInfo.getString("avatarUrl");
                    pubInfoItem.bigAvatarUrl = jwPubInfo.getString("bigAvatarUrl");
                    pubInfoItem.name = jwPubInfo.getString("name");
                    pubInfoItem.description = jwPubInfo.getString("description");
                    pubInfoItem.type = jwPubInfo.getInt("type");
                    pubInfoItem.status = (short) jwPubInfo.getInt("status");
                    pubInfoItem.menuFeature = jwPubInfo.getInt("menuFeature");

                    // The key is first probed as a string, and flags is set only when that is
                    // non-null; otherwise flags keeps the value a new PubInfoItem starts with.
                    String encrypted = jwPubInfo.getString("isEncryed");
                    if (null != encrypted)
                        pubInfoItem.flags = (byte) jwPubInfo.getInt("isEncryed");
                    pubInfoItem.sortOrder = jwPubInfo.getInt("cid");
                    // uts records when this copy was fetched, in local milliseconds, not a server
                    // time.
                    pubInfoItem.uts = System.currentTimeMillis();

                    // Reports the requested pubId rather than the id read from the response.
                    listener.onPullPubInfoRes(0, pubId, pubInfoItem);
                } else {
                    listener.onPullPubInfoRes(rescode, pubId, null);
                }
                return;
            }// end if(result!=null)
        } catch (Exception e) {
            PubLog.debug("PullPubInfoTask.pullPubInfo, ex=" + e.toString());
        }
        // error
        listener.onPullPubInfoRes(1, pubId, null);
    }
}
