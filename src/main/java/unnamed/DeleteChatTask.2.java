package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server to remove one chat from the user's list and reports the result through
 * onDeleteChatRes.
 */
public class DeleteChatTask implements Runnable {
    private ImManager imManager = null;
    private long uid = 0;
    private short appId = 0;
    private int deviceType = 0;
    private String cookie = null;
    private long chatId = 0;
    private long peerUid = 0;

    public DeleteChatTask(ImManager im, long uid, short appid, int deviceType, long chatId, long peerUid, String cookie) {
        imManager = im;
        this.uid = uid;
        appId = appid;
        this.cookie = cookie;
        this.chatId = chatId;
        this.deviceType = deviceType;
        this.peerUid = peerUid;
    }

    @Override
    public void run() {
        sendDeleteRequest();
    }

    private void sendDeleteRequest() {
        String url = PubApiUrl.getUrl(imManager.getClient().getSession().getEnv(), 21);

        try {
            JSONObject jsonObject = new JSONObject();
            // The body is {"chats":[{"chatId":…,"peerUid":…}]}, a one-element array.
            JSONArray jsonArray = createChatArray(chatId, peerUid);
            jsonObject.put("chats", jsonArray);
            ImLogger2.info("DeleteChatTask.run, url=" + url + ", json=" + jsonObject.toString() + ", uid=" + uid);
            HttpRequest2.setKeepAlive(true);
            // deviceType is an int here, so the dt header is written from an int.
            String result = HttpRequest2.post(url).readTimeout(5000).connectTimeout(5000).header("Content-Type", "application/json")
                    .header("charset", "utf-8").header("u", Long.toString(uid)).header("ck", cookie)
                    .header("ai", Short.toString(appId)).header("dt", deviceType).send(jsonObject.toString()).body();

            // Any rescode the server returns is passed on unchanged. Only a null body or an
            // exception becomes rescode 1.
            if (result != null) {
                ImLogger2.info("DeleteChatTask.run, result=" + result);
                ApiResponse response = new ApiResponse(result);
                int rescode = response.readInt("rescode");
                imManager.onDeleteChatRes(rescode, chatId, peerUid);
                return;
            }
        } catch (Exception e) {
            ImLogger2.debug("DeleteChatTask.run, e=" + e.getMessage());
        }
        imManager.onDeleteChatRes(1, chatId, peerUid);
    }

    /**
     * Returns the array even if building the entry threw, in which case the array may be empty.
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
            ImLogger2.debug("DeleteMsgTask.createJsonArray, ex=" + e.getMessage());
        }
        return jsonArray;
    }
}
