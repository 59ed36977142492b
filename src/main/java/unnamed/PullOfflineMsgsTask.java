/*
 * Fetches offline data messages page by page over HTTP. Each run sends the query and decodes every
 * Base64 element of the response as a PMsgHistoryRes. Its data-push packets become DataMessages,
 * and the page is handed to DataManager.notifyOfflineMsgs. The same instance is reposted on the
 * TaskScheduler with an advanced cursor while the server reports a next page, and reposted with
 * growing delays after a null response body.
 */
package unnamed;

import android.util.Base64;

import com.sankuai.xm.proto.data.PDataSendReq;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullOfflineMsgsTask implements Runnable {
    private DataManager dataManager = null;
    private long uid = 0;
    private String cookie = null;
    private short appId = 0;
    private int dataType = 0;
    private int cursor = 0;
    private int lastMsgId = 0;
    /**
     * Collects one page's messages. It is replaced with a new list after each hand-off, because
     * the old list is read later on the worker thread.
     */
    private ArrayList<DataMessage> pendingMsgs = new ArrayList<>();

    /**
     * Counts null responses over the whole life of the instance, across pages, since reposting
     * reuses the same object.
     */
    private int retryCount = 0;
    private int[] retryDelays = {
            1000, // 1 second
            3000, // 3 second
            5000 // 5 second
    };

    public PullOfflineMsgsTask(DataManager dataMgr, long uid, short appId, int type, int os, int lm, String cookie) {
        dataManager = dataMgr;
        this.uid = uid;
        this.appId = appId;
        dataType = type;
        cursor = os;
        lastMsgId = lm;
        this.cookie = cookie;
    }

    @Override
    public void run() {
        // Reads the fields rather than fixed values, so the cursor saved before a repost selects
        // the next page.
        pullOfflineMsgs(uid, appId, dataType, cursor, lastMsgId);
    }

    private void pullOfflineMsgs(long uid, short appId, int dataType, final int cursor, final int lastMsgId) {
        // Type 3 is not a media type, so the URL is the non-media API base plus the offline path.
        String url = DataUrlBuilder.buildUrl(dataManager.getDataCore().getImCore().getEnvType(), 3);

        try {
            JSONObject json = new JSONObject();
            json.put("u", uid);
            json.put("ai", appId);
            json.put("dt", dataType);
            json.put("os", cursor);
            json.put("lm", lastMsgId);

            DataLog.logInfo("PullOfflineMsgsTask.run, url=" + url + ", json=" + json.toString()
                    + ", uid=" + this.uid);

            FluentHttpRequest.setDebug(true);
            // The JSON query goes in the request body, and the uid, cookie, app id and data type
            // are repeated as headers. Both timeouts are 5 seconds.
            String result = FluentHttpRequest.get(url)
                    .readTimeout(5000)
                    .connectTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(this.uid))
                    .header("ck", cookie)
                    .header("ai", Short.toString(this.appId))
                    .header("dt", dataType)
                    .send(json.toString())
                    .body();

            if (result != null) {
                DataLog.logInfo("PullOfflineMsgsTask.run, result=" + result);
                JsonWrapper wrapper = new JsonWrapper(result);
                int res = wrapper.getInt("rescode");
                // A non-zero rescode ends the task with no retry and no callback.
                if (0 == res) {
                    JsonWrapper dataWrapper = wrapper.getObject("data");
                    JSONArray array = dataWrapper.getArray("res");

                    // An empty or missing result array ends paging, whatever next says.
                    if (array != null && array.length() != 0) {
                        for (int i = 0; i < array.length(); i++) {
                            // parse protocol
                            String rsp = array.getString(i);
                            byte[] buf = Base64.decode(rsp, Base64.DEFAULT);
                            PMsgHistoryRes historyRes = new PMsgHistoryRes();
                            historyRes.unmarshall(buf);
                            parseOfflineMsgs(historyRes.getMsgs());
                        }

                        int next = dataWrapper.getInt("next");
                        if (!pendingMsgs.isEmpty()) {
                            dataManager.notifyOfflineMsgs(pendingMsgs);
                            pendingMsgs = new ArrayList<>();
                        }

                        // When next is above 0, the cursor becomes next and the same task runs
                        // again one second later; 0 or less ends paging.
                        if (next > 0) {
                            DataLog.logInfo("PullOfflineMsgsTask.run, next > 0, next=" + next);
                            this.cursor = next;
                            TaskScheduler.getInstance().postDelayed(this, 1000);
                        }
                    }
                }
            } else {
                // Null bodies are retried up to three times. retryCount 0, 1 and 2 wait 1,000,
                // 3,000 and 5,000 ms, and a fourth null ends the task.
                if (retryCount < 3) {
                    TaskScheduler.getInstance().postDelayed(this, getRetryDelay(retryCount));
                    retryCount++;
                }
            }
        } catch (Exception ex) {
            // Any exception ends this run with no retry and no callback.
            DataLog.logError("PullOfflineMsgsTask.run, e=" + ex.getMessage());
        }
    }

    /**
     * Each payload is a full packet. A big-endian ByteBuffer reads its 4-byte length, 4-byte URI
     * and 2-byte app id only to find the URI, and PDataSendReq then unmarshalls the whole array
     * from its start.
     */
    private void parseOfflineMsgs(byte[][] payloads) {
        if (null == payloads) {
            return;
        }

        for (int i = 0; i < payloads.length; i++) {
            byte[] payload = payloads[i];
            if (null != payload && 0 != payload.length) {
                // skip len, read uri, skip appId
                ByteBuffer buffer = ByteBuffer.wrap(payload);
                buffer.getInt();
                int uri = buffer.getInt();
                buffer.getShort();

                // Only data-push packets (0x044D0001) become messages; packets with other URIs are
                // skipped.
                switch (uri) {
                    case 0x044D0001: {
                        PDataSendReq req = new PDataSendReq();
                        req.unmarshall(payload);
                        DataMessage msg = new DataMessage();
                        msg.data = req.getData();
                        msg.msgId = req.getMsgId();
                        msg.type = req.getType();
                        pendingMsgs.add(msg);
                    }
                    break;
                }
            } else {
                DataLog.logError("PullOfflineMsgsTask.parseOfflineMsgs, some thing wrong in server");
            }
        }
    }

    /**
     * Indexes 0 and 1 pick 1,000 and 3,000 ms, and any index of 2 or more falls back to 5,000 ms.
     */
    private int getRetryDelay(int retryCount) {
        int retryDelay = retryDelays[2];
        if (retryCount < 2) {
            retryDelay = retryDelays[retryCount];
        }

        return retryDelay;
    }
}
