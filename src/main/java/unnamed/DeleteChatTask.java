/*
 * Deletes a chat over HTTP POST in one of two modes, chosen by the constructor that built the
 * task. With the ImClient constructor, run() calls deleteChat, which posts type 21 from ApiUrls
 * with a body naming the chat and reports through imSession.notifyStatusEx. With the PubMgr
 * constructor, byPeer is set and run() calls sendDeleteRequest, which posts type 21 from PubApiUrl
 * with a chats array and reports through pubManager.notifyDelChat. In both modes, a missing body
 * or an exception falls back to a fixed failure code.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Deletes a chat on the server through type 21 and reports exactly one result to
 * onDeleteChatResult per run.
 * Built with a peer uid (a public account's chat), it asks the server to remove one chat from the
 * user's list and reports the result through onDeleteChatRes.
 */
public class DeleteChatTask implements Runnable {


    private ImClient imSession = null;
    private long uid = 0;
    private short appId = 0;
    /**
     * Sent as the inner "ai" when chatType is 1, and passed back in every notifyStatusEx call; the
     * PubMgr constructor leaves it at 0.
     */
    private short altAppId = 0;
    private int deviceType = 0;
    private String cookie = null;
    private long chatId=0;
    private int  chatType = 0;
    /**
     * Set only by the PubMgr constructor; it goes into the chats array and back to notifyDelChat.
     */
    private long peerUid = 0;
    /**
     * Set by the public account constructor: run() then sends the chat list request.
     */
    private boolean byPeer = false;
    /**
     * Null in ImClient mode, where imSession is set instead; the PubMgr constructor leaves
     * imSession null.
     */
    private PubMgr pubManager = null;

    /**
     * ai becomes appId, used for the outer "ai" field and header; aai becomes altAppId; dt becomes
     * the "dt" header. pubManager stays null and byPeer stays false, so run() takes deleteChat.
     */
    public DeleteChatTask(ImClient imSession, long uid, short ai, short aai, int dt, long chatId,
                          String cookie, int chatType) {
        this.imSession = imSession;
        this.uid = uid;
        this.appId = ai;
        this.altAppId = aai;
        this.deviceType = dt;
        this.chatId=chatId;
        this.cookie = cookie;
        this.chatType=chatType;
    }

    /**
     * altAppId and chatType stay 0 and imSession stays null, so only sendDeleteRequest can run
     * without a NullPointerException.
     */
    public DeleteChatTask(PubMgr im, long uid, short appid, int deviceType, long chatId, long peerUid, String cookie) {
        pubManager = im;
        this.uid = uid;
        appId = appid;
        this.cookie = cookie;
        this.chatId = chatId;
        this.deviceType = deviceType;
        this.peerUid = peerUid;
        this.byPeer = true;
    }

    @Override
    public void run() {
        if (byPeer) {
            sendDeleteRequest();
        } else {
            deleteChat();
        }
    }


    private void deleteChat() {
        // Type 21 resolves to the non-file base plus the remove chatlist path; the env type passed
        // here is ignored by buildUrl.
        String url = ApiUrls.buildUrl(imSession.getAppInfo().getSession().getEnvType(), 21);

        try {
            JSONObject json = new JSONObject();
            json.put("u", this.uid);
            json.put("ai", this.appId);
            // svid is the fixed 401, the same value DeleteMsgTask sends.
            json.put("svid", 401);
            json.put("b", buildJson(chatId,chatType));

            ImLog.debug("DeleteChatTask.run, url=" + url + ", json=" + json.toString()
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
            // A null body skips result handling and falls through to the code 11 report after the
            // try block.
            if (content != null) {
                ImLog.debug("DeleteChatTask.run, result=" + content);

                JsonWrapper jobj = new JsonWrapper(content);
                int rescode = jobj.getInt("rescode");
                // Rescode 404 is reported as 0, the same as success, so a chat the server no
                // longer has still counts as deleted for the client.
                if (rescode == 0 || rescode == 404) {
                    //delete success
                    this.imSession.notifyStatusEx(0, this.chatId, this.altAppId
                            , this.chatType);
                } else {

                    this.imSession.notifyStatusEx(rescode, this.chatId, this.altAppId, this.chatType);
                    return;

                }

                return;
            }
        } catch (Exception ex) {
            ImLog.error("DeleteChatTask.run, e=" + ex.getMessage());
        }
        // Reached on a null body or on any exception, including one from parsing the response, and
        // reports code 11.
        this.imSession.notifyStatusEx(11, this.chatId, this.altAppId, this.chatType);
    }

    /**
     * The inner object carries the chat id as "u" and picks "ai" by chatType. Example: chatType 1
     * with altAppId 7 gives {"u": chatId, "ai": 7}; any other chatType uses appId. If a put
     * throws, the partly filled object is returned.
     */
    private JSONObject buildJson(long chatId, int chatType) {
        JSONObject b= null;
        try {
            b = new JSONObject();
            b.put("u", chatId);
            if (chatType == 1) {
                b.put("ai", this.altAppId);
            }else {
                b.put("ai", this.appId);
            }


        } catch (Exception ex) {
            ImLog.error("DeleteMsgTask.createJson, ex=" + ex.getMessage());
        }
        return b;
    }

    private void sendDeleteRequest() {
        // The URL comes from PubApiUrl rather than ApiUrls, and the environment comes from the hub
        // of pubManager's client.
        String url = PubApiUrl.getUrl(pubManager.getClient().getHub().getEnvType(), 21);

        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = createChatArray(chatId, peerUid);
            jsonObject.put("chats", jsonArray);
            PubLog.info("DeleteChatTask.run, url=" + url + ", json=" + jsonObject.toString() + ", uid=" + uid);
            FluentHttpRequest.setKeepAlive(true);
            String result = FluentHttpRequest.post(url).readTimeout(5000).connectTimeout(5000).header("Content-Type", "application/json")
                    .header("charset", "utf-8").header("u", Long.toString(uid)).header("ck", cookie)
                    .header("ai", Short.toString(appId)).header("dt", deviceType).send(jsonObject.toString()).body();

            // Any rescode is forwarded unchanged, unlike deleteChat, which maps 404 to 0.
            if (result != null) {
                PubLog.info("DeleteChatTask.run, result=" + result);
                JsonWrapper response = new JsonWrapper(result);
                int rescode = response.getInt("rescode");
                pubManager.notifyDelChat(rescode, chatId, peerUid);
                return;
            }
        } catch (Exception e) {
            PubLog.debug("DeleteChatTask.run, e=" + e.getMessage());
        }
        // A null body or an exception reports code 1 with the same chatId and peerUid.
        pubManager.notifyDelChat(1, chatId, peerUid);
    }

    /**
     * Builds a one-element array, [{"chatId": chatId, "peerUid": peerUid}]; on an exception the
     * array may come back empty.
     */
    private JSONArray createChatArray(long chatId, long peerUid) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("chatId", chatId);
            jsonObject.put("peerUid", peerUid);
            jsonArray.put(jsonObject);
        } catch (Exception e) {
            PubLog.debug("DeleteMsgTask.createJsonArray, ex=" + e.getMessage());
        }
        return jsonArray;
    }
}
