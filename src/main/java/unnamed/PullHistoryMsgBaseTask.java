/*
 * Shared machinery for history pulls. A subclass picks the api number through buildUrl, adds one
 * extra body field through setExtra, then calls buildJson and, only if it returns true,
 * super.run(). run() posts the JSON, unmarshalls each Base64 result into history packets and
 * collects MsgInfo objects in msgs. A failed buildJson and each exit of run report through
 * notifyMessages with result 0 for success or 1 for failure. maxMid decides whether the group or
 * the per-user history check receives that outcome. Timing events are recorded only when the extra
 * key is "id".
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullHistoryMsgBaseTask implements Runnable {

    private ImClient client = null;
    private long uid = 0;
    private short appId = 0;
    private short groupAppId = 0;
    private int direction = 0;
    private int lastMid = 0;
    private long timeStamp = 0;
    private String cookie = null;
    private long minMid = 0;
    private long maxMid = 0;
    private JSONObject json = null;
    private String url = null;
    private String key = null;
    private Object value = null;
    /**
     * Collects parsed messages across every packet of the response; it is passed to the helper as
     * it is, and nothing here clears it.
     */
    private ArrayList<MsgInfo> msgs = new ArrayList<>();
    /**
     * Forwarded unchanged on every notification; the mids subclass sets it to true.
     */
    private boolean bFromDbOrFile = false;

    public PullHistoryMsgBaseTask(ImClient client, long uid, short appId, short groupAppId, int direction, int lastMid,
                                  String cookie, long minMid, long maxMid) {
        this.client = client;
        this.uid = uid;
        this.appId = appId;
        this.groupAppId = groupAppId;
        this.direction = direction;
        this.lastMid = lastMid;
        this.cookie = cookie;
        this.minMid = minMid;
        this.maxMid = maxMid;
    }

    /**
     * Sets the value sent as jts in the maxMid entry of the bs array; it only takes effect if
     * called before buildJson, which reads it when it builds that entry.
     */
    public void setJumpTimestamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
    /**
     * Must run before run(), which posts to url; the subclasses pass 5, 10 or 4.
     */
    public void buildUrl(int api) {
        url = ApiUrls.buildUrl(client.getAppInfo().getSession().getEnvType(), api);
    }

    protected void setNotifyFlag(boolean bFromDbOrFile) {
        this.bFromDbOrFile = bFromDbOrFile;
    }

    /**
     * Adds one extra top-level body field, and must be set before buildJson. A key of "id" also
     * turns on the hstyst, hstyss and hstyer events.
     */
    protected void setExtra(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Builds the request body into json and records the start event. On a JSONException it reports
     * the error and notifies failure itself, then returns false. run() sends the json built here,
     * so it must follow only a true return. Example: lastMid 20 with extra ts=1000 and both mids 0
     * gives u, ai, od, lm 20, ts 1000, svid and an empty bs array.
     */
    protected boolean buildJson()
    {
        boolean bRet = true;
        reportStart(uid, lastMid);
        try {
            json = new JSONObject();

            json.put("u", uid);
            json.put("ai", appId);
            json.put("od", direction);
            json.put("lm", lastMid);
            if(!TextUtils.isEmpty(key)) {
                // The extra value is put as it is, so the JSONArray from the mids subclass becomes
                // a nested array.
                json.put(key, value);
            }
            json.put("svid", 401);
            JSONArray jArr = createJsonArray(minMid, maxMid);
            // Example: minMid 0 and maxMid 500 give bs = [{b:500, g:1, ai:appId, jts:timeStamp}];
            // with both at zero, bs is an empty array.
            json.put("bs", jArr);
        } catch (JSONException e) {
            e.printStackTrace();
            ImLog.error("PullHistoryMsgBaseTask.pullHistory, e=" + e.getMessage());
            reportError();
            notifyMessages(1, maxMid, uid, groupAppId, msgs);
            bRet =  false;
        }
        return bRet;
    }

    @Override
    public void run() {
        // Start time that reportSuccess uses for the elapsed-time field.
        long beg = System.currentTimeMillis();
        try {
            ImLog.debug("PullHistoryMsgBaseTask.pullHistoryMsgs, url=" + url + ", json=" + json.toString() + ", uid=" + uid);

            FluentHttpRequest.setDebug(true);
            String result = FluentHttpRequest.post(url)
                    .connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(uid))
                    .header("ck", cookie)
                    .header("ai", Short.toString(appId))
                    .header("dt", Byte.valueOf((byte) 1))
                    .send(json.toString())
                    .body();

            if(result != null) {
                JsonWrapper jsonWrapper = new JsonWrapper(result);
                // A non-zero rescode, a null body, or an exception while decoding or unmarshalling
                // falls through to reportError and a failure notification carrying whatever msgs
                // holds so far. There is no retry here.
                if (jsonWrapper.getInt("rescode") == 0) {
                    JSONArray jsonRes = jsonWrapper.getObject("data").getArray("res");
                    // An empty res array is a success, and the helper gets a null list rather than
                    // an empty one.
                    if (jsonRes == null || jsonRes.length() == 0) {
                        reportSuccess(0, beg);
                        notifyMessages(0, maxMid, uid, groupAppId, null);
                        return;
                    }

                    for(int i = 0; i < jsonRes.length(); i ++) {
                        String msgStr = jsonRes.getString(i);
                        ImLog.debug("PullHistoryMsgBaseTask.pullMsgs, data=" + msgStr);
                        byte[] extractByte = Base64.decode(msgStr, Base64.DEFAULT);
                        PMsgHistoryRes pulledMsg = new PMsgHistoryRes();
                        // There is no catch per packet, so one bad entry ends the loop and the
                        // whole pull is reported as failed.
                        pulledMsg.unmarshall(extractByte);
                        parseHistoryMsgs(pulledMsg.getMsgs());
                    }

                    reportSuccess(msgs.size(), beg);
                    notifyMessages(0, maxMid, uid, groupAppId, msgs);
                    return;
                }
            }
        } catch (Exception e) {
            ImLog.error("PullHistoryMsgBaseTask.pullHistory, e=" + e.getMessage());
        }

        reportError();
        notifyMessages(1, maxMid, uid, groupAppId, msgs);
    }

    /**
     * Builds up to two range entries: minMid goes with g 0 and groupAppId, maxMid with g 1, appId
     * and the jump timestamp. An id of zero leaves its entry out.
     */
    private JSONArray createJsonArray(long minMid, long maxMid) {
        JSONArray jArr = null;
        try {
            jArr = new JSONArray();
            if(minMid != 0) {
                JSONObject json = new JSONObject();
                json.put("b", minMid);
                json.put("g", 0);
                json.put("ai", groupAppId);             //对应appid
                jArr.put(json);
            }
            if(maxMid != 0) {
                JSONObject json = new JSONObject();
                json.put("b", maxMid);
                json.put("g", 1);
                json.put("ai", appId);//对应appid
                json.put("jts", timeStamp);         //时间戳
                jArr.put(json);
            }
        } catch (Exception ex) {
            ImLog.error("PullHistoryMsgBaseTask.createJsonArray, ex=" + ex.getMessage());
        }
        return jArr;
    }

    /**
     * Reads the 10-byte header (skipped int, type, sequence) to choose the packet class; types
     * other than the two handled cases are ignored. A packet shorter than 10 bytes throws out to
     * run's catch.
     */
    private void parseHistoryMsgs(byte[][] array) {
        if(array == null) {
            return ;
        }
        for(int i = 0; i < array.length; i ++) {
            byte[] bs = array[i];
            if(bs == null || bs.length == 0) {
                ImLog.error("PullHistoryMsgBaseTask.parseHistoryMsgs, get empty packet");
                continue;
            }

            ByteBuffer bf = ByteBuffer.wrap(bs, 0, bs.length);
            bf.getInt(); //skip the oi4
            int msgType = bf.getInt();
            short sequenceNumber = bf.getShort();
            switch (msgType) {
                case 26279937: // text message
                    MessagePacketV1 tmpMsg = new MessagePacketV1();
                    tmpMsg.unmarshall(bs);

                    MsgInfo msgInfo = MessageConverter.parseMessageV1(tmpMsg, sequenceNumber, uid);
                    // Only this case sets flag -1; group results keep whatever flag the converter
                    // set.
                    msgInfo.flag = -1;
                    msgs.add(msgInfo);
                    break;
                case 26279939: // group message
                    GroupChatMsgPacket groupTextMsg = new GroupChatMsgPacket();
                    groupTextMsg.unmarshall(bs);

                    MsgInfo msgInfo2 = MessageConverter.parseMessageV2(groupTextMsg, sequenceNumber, uid);
                    msgs.add(msgInfo2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every call passes maxMid as mid. Non-zero routes to checkGrpHistoryMsgs with that id; zero
     * routes to checkHistoryMsgs with uid and groupAppId. The uid parameter hides the field, but
     * callers pass the field's value.
     */
    private void notifyMessages(int result, long mid, long uid, short appid, ArrayList<MsgInfo> list) {
        if(mid != 0) {
            client.getHistoryMsgHelper().checkGrpHistoryMsgs(result, mid, list, bFromDbOrFile);
        } else {
            client.getHistoryMsgHelper().checkHistoryMsgs(result, uid, appid, list, bFromDbOrFile);
        }
    }

    /**
     * The "limit" field carries lastMid, which callers pass as count, and "mid" carries the extra
     * value.
     */
    private void reportStart(long uid, int count) {
        if(!TextUtils.isEmpty(key) && key.equals("id")) {
            Map<String, Object> obj = new HashMap<>();
            obj.put("uid", uid);
            obj.put("mid", value);
            obj.put("limit", count);
            TimingTracker.recordEvent("hstyst", obj);
        }
    }

    private void reportSuccess(int count, long beg) {
        if(!TextUtils.isEmpty(key) && key.equals("id")) {
            Map<String, Object> obj = new HashMap<>();
            obj.put("count", count);
            obj.put("net", NetworkMonitor.getNetworkType(client.getAppInfo().getContext()));
            obj.put("time", System.currentTimeMillis() - beg);
            TimingTracker.recordEvent("hstyss", obj);
        }
    }

    private void reportError() {
        if(!TextUtils.isEmpty(key) && key.equals("id")) {
            TimingTracker.recordEvent("hstyer");
        }
    }
}
