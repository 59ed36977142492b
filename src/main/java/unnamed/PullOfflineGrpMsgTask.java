/*
 * Pages through offline group messages on api 7. Each run requests one page at the current offset,
 * converts group messages and removal notices, and passes a non-empty page to
 * handleOfflineGrpMsgs. A positive next becomes the new offset, and the instance reposts itself
 * after 1 s. flushGroupChat runs when res is empty, when a last page yields no messages, or after
 * a final failure.
 */
package unnamed;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullOfflineGrpMsgTask implements Runnable {

    private ImClient client = null;
    private long uid = 0;   //"u"
    private short appId = 0;    //"ai"
    private int dataType = 0;   //"dt"
    private int direction = 0;  //"od"
    private int offset = 0;     //"os"
    private int limit = 0;      //"lm"
    private String cookie = null;
    private int reason = 0;
    /**
     * Buffer for one page, emptied after each handoff to the helper.
     */
    private ArrayList<MsgInfo> msgs = new ArrayList<>();

    private int retryCount = 0;
    /**
     * Delays in milliseconds for retry indexes 0, 1 and 2; higher indexes reuse the last value.
     */
    private int []retryDelays = {1000, 3000, 5000};

    public PullOfflineGrpMsgTask(ImClient client, long uid, short appId, int dataType, int direction, int offset, int limit, int reason, String cookie) {
        this.client = client;
        this.uid = uid;
        this.appId = appId;
        this.dataType = dataType;
        this.direction = direction;
        this.offset = offset;
        this.limit = limit;
        this.cookie = cookie;
        this.reason = reason;
    }

    @Override
    public void run() {
        // offset comes from the field, so a run reposted for the next page sends the updated
        // value.
        pullOfflineGrpMsgs(uid, appId, dataType, direction, offset, limit);
    }

    private void pullOfflineGrpMsgs(long uid, short appId, int dataType, int direction, int offset, int limit) {
        String urlParam = "?reason=" + reason;
        // Example: reason 1 appends "?reason=1" to the api-7 URL.
        String url = ApiUrls.buildUrl(client.getAppInfo().getSession().getEnvType(), 7) + urlParam;
        JSONObject json = null;
        long beg = System.currentTimeMillis();
        try {
            // Recorded on every attempt, so retries and later pages each emit a gpofst event
            // carrying their own offset.
            reportStart();
            json = new JSONObject();

            json.put("u", uid);
            json.put("ai", appId);
            json.put("dt", dataType);
            json.put("od", direction);
            json.put("os", offset);
            json.put("lm", limit);
            json.put("svid", 401);

            ImLog.debug("PullOfflineGrpMsgTask.run, url=" + url + ", json=" + json.toString() + ", uid=" + this.uid);

            FluentHttpRequest.setDebug(true);

            // Waits for the body with 5 s timeouts; here the dt header carries dataType, whereas
            // the chat-list and history tasks send 1.
            String result = FluentHttpRequest.post(url)
                    .connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(this.uid))
                    .header("ck", cookie)
                    .header("ai", Short.toString(this.appId))
                    .header("dt", dataType)
                    .send(json.toString())
                    .body();

            if (result != null) {
                ImLog.debug("PullOfflineGrpMsgTask.run, result=" + result);
                JsonWrapper jsonWrapper = new JsonWrapper(result);
                int resCode = jsonWrapper.getInt("rescode");
                if (resCode == 0) {
                    JsonWrapper dataWrapper = jsonWrapper.getObject("data");
                    JSONArray jsonRes = dataWrapper.getArray("res");
                    // An empty res array ends paging: flushGroupChat is called, then a success
                    // event with next -1 and count 0.
                    if (jsonRes == null || jsonRes.length() == 0) {
                        client.getOfflineMsgHelper().flushGroupChat();
                        reportSuccess(-1, 0, beg);
                        return ;
                    }

                    for (int i = 0; i < jsonRes.length(); ++i) {
                        String msgStr = jsonRes.getString(i);

                        byte[] extractByte = Base64.decode(msgStr, Base64.DEFAULT);

                        PMsgHistoryRes pulledMsg = new PMsgHistoryRes();
                        // A packet that fails to unmarshall throws into the catch and uses up one
                        // retry.
                        pulledMsg.unmarshall(extractByte);
                        parseOfflineGrpMsgs(pulledMsg.getMsgs());
                    }

                    // A positive next asks for another page starting at that offset.
                    int next = dataWrapper.getInt("next");
                    int count = msgs.size();

                    // A page with messages signals the end through the second argument and does
                    // not call flushGroupChat. Only a last page without messages calls it.
                    if (!msgs.isEmpty()) {
                        client.getOfflineMsgHelper().handleOfflineGrpMsgs(msgs, next <= 0);
                        // Emptied so that the reposted run starts from an empty list.
                        msgs.clear();
                    } else {
                        if(next <= 0) {
                            client.getOfflineMsgHelper().flushGroupChat();
                        }
                    }

                    if (next > 0) {
                        ImLog.debug("PullOfflineGrpMsgTask.run, next > 0, next=" + next);

                        this.offset = next;
                        // Example: next 40 means that one second later the same object runs again
                        // with os 40, keeping its retryCount.
                        TaskScheduler.getInstance().postDelayed(this, 1000);
                    }

                    // count was read before the clear, so it reports this page's size.
                    reportSuccess(next, count, beg);
                    return ;
                }
            } else {
                // A null response, or an exception below, is retried up to three times, waiting
                // 1, 3 and 5 s. retryCount is never reset, so all pages share that budget. A
                // non-zero rescode goes straight to the end below.
                if(retryCount < 3) {
                    reportError();
                    TaskScheduler.getInstance().postDelayed(this, getRetryDelay(retryCount));
                    retryCount++;
                    return;
                }
            }
        } catch (Exception e) {
            ImLog.error("PullOfflineGrpMsgTask.run, e=" + e.getMessage());
            // Trace: retryCount 0, 1 and 2 give delays of 1000, 3000 and 5000 ms; a fourth failure
            // falls through to flushGroupChat.
            if(retryCount < 3) {
                reportError();
                TaskScheduler.getInstance().postDelayed(this, getRetryDelay(retryCount));
                retryCount++;
                return;
            }
        }
        // Every final failure ends here, so the handler still receives flushGroupChat.
        reportError();
        client.getOfflineMsgHelper().flushGroupChat();
    }

    /**
     * Reads the 10-byte header (skipped int, type, sequence) to choose the packet class; types
     * other than the two handled cases are dropped. A packet shorter than 10 bytes throws out to
     * the caller's catch.
     */
    private void parseOfflineGrpMsgs(byte[][] array) {
        if(array == null) {
            return ;
        }
        for(int i = 0; i < array.length; i ++) {
            byte[] bs = array[i];
            if(bs == null || bs.length == 0) {
                ImLog.error("PullOfflineGrpMsgTask.parseOfflineMsgs, some thing wrong in server");
                continue;
            }
            ByteBuffer bf = ByteBuffer.wrap(bs, 0, bs.length);
            bf.getInt(); //跳过
            int msgType = bf.getInt();
            short sequenceNumber = bf.getShort();
            switch (msgType) {
                case 26279939: // group message
                    GroupChatMsgPacket groupTextMsg = new GroupChatMsgPacket();
                    groupTextMsg.unmarshall(bs);

                    MsgInfo msgInfo = MessageConverter.parseMessageV2(groupTextMsg, sequenceNumber, uid);
                    // Group messages are marked with flag -1; removal notices keep whatever
                    // fromRecallV2 sets.
                    msgInfo.flag = -1;
                    msgs.add(msgInfo);
                    break;
                case 26280239: // removed notify
                    RemovedNotify removedNotifyV2 = new RemovedNotify();
                    removedNotifyV2.unmarshall(bs);

                    MsgInfo msg = MessageConverter.fromRecallV2(removedNotifyV2);
                    msgs.add(msg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps 0 to 1000 ms, 1 to 3000 ms, and 2 or more to 5000 ms.
     */
    private int getRetryDelay(int n) {
        if(n < 2) {
            return retryDelays[n];
        }
        return retryDelays[2];
    }

    private void reportStart() {
        Map<String, Object> obj = new HashMap<>();
        obj.put("offset", offset);
        obj.put("limit", limit);
        obj.put("reason", reason);
        TimingTracker.recordEvent("gpofst", obj);
    }

    /**
     * Records "gpofss" with the page size, next (-1 for an empty page), the network type and the
     * milliseconds since beg.
     */
    private void reportSuccess(int next, int count, long beg) {
        Map<String, Object> obj = new HashMap<>();
        obj.put("count", count);
        obj.put("next", next);
        obj.put("net", NetworkMonitor.getNetworkType(client.getAppInfo().getContext()));
        obj.put("time", System.currentTimeMillis() - beg);
        TimingTracker.recordEvent("gpofss", obj);
    }

    private void reportError() {
        TimingTracker.recordEvent("gpofer");
    }
}
