/*
 * Deletes one message by its server id. deleteMsg posts uid, appId, the fixed svid 401 and msgId
 * to type 9 from ApiUrls. It then passes the server rescode to
 * imSession.getMsgDeleter().handleDeleteResult, together with the uuid and type given at
 * construction.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Deletes one message through type 9 and reports exactly one result, keyed by uuid and
 * type, to the pim handler.
 */
public class DeleteMsgTask implements Runnable {

    private ImClient imSession = null;
    private long uid = 0;
    private short appId = 0;
    private int deviceType = 0;
    private String cookie = null;
    /**
     * The server message id, sent as "id"; uuid and type are never sent and serve only to key the
     * result.
     */
    private long msgId = 0;
    private int type = 0;
    private String uuid = null;

    public DeleteMsgTask(ImClient imSession, long uid, short appId, int deviceType, long msgId,
                         String cookie, int type, String uuid) {
        this.imSession = imSession;
        this.uid = uid;
        this.appId = appId;
        this.deviceType = deviceType;
        this.cookie = cookie;
        this.msgId = msgId;
        this.type = type;
        this.uuid = uuid;
    }

    @Override
    public void run() {
        deleteMsg();
    }

    private void deleteMsg() {
        // Type 9 resolves to the non-file base plus "/msg/api/chat/v1/remove/message".
        String url = ApiUrls.buildUrl(imSession.getAppInfo().getSession().getEnvType(), 9);

        try {
            JSONObject json = new JSONObject();
            json.put("u", this.uid);
            json.put("ai", this.appId);
            json.put("svid", 401);
            json.put("id", this.msgId);

            ImLog.debug("DeleteMsgTask.run, url=" + url + ", json=" + json.toString()
                    + ", uid=" + this.uid);

            FluentHttpRequest.setDebug(true);
            FluentHttpRequest request = FluentHttpRequest.post(url).connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json").header("charset", "utf-8")
                    .header("u", Long.toString(this.uid))
                    .header("ck", this.cookie).header("ai", Short.toString(this.appId))
                    .header("dt", this.deviceType)
                    .send(json.toString());
            String content = request.body();
            if (content != null) {
                ImLog.debug("DeleteMsgTask.run, result=" + content);

                JsonWrapper jobj = new JsonWrapper(content);
                int rescode = jobj.getInt("rescode");
                // Both branches pass the rescode itself, because 0 is passed as 0.
                if (rescode == 0) {
                    this.imSession.getMsgDeleter().handleDeleteResult(0, this.uuid, this.type);
                } else {
                    this.imSession.getMsgDeleter().handleDeleteResult(rescode, this.uuid, this.type);
                }
                return;
            }
        } catch (Exception ex) {
            ImLog.error("DeleteMsgTask.run, e=" + ex.getMessage());
        }
        // A null body or any exception reports code 1, which reads the same as a server rescode of
        // 1.
        this.imSession.getMsgDeleter().handleDeleteResult(1, this.uuid, this.type);
    }
}
