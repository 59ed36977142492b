/*
 * Fetches the chat list from the server, decodes each Base64 entry of the response into a
 * chat-list packet, turns the message packets inside it into MsgInfo objects, and hands a
 * non-empty batch to client.onPullChatList. One run() is one attempt, using the offset given at
 * construction. A null body, an exception or a retryable rescode makes the same instance
 * reschedule itself through TaskScheduler, so retryCount carries over between attempts. An attempt
 * ends in a success event with count and elapsed time, a delayed retry, or a "chater" event.
 */
package unnamed;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullChatListTask implements Runnable {
    private ImClient client = null;
    private long uid = 0;
    private short appId = 0;
    private long timestamp = 0;
    private int direction = 0;
    private int offset = 0;
    private int lastMsgId = 0;
    private String cookie = null;
    private int retryCount = 0;
    /**
     * Delays in milliseconds, indexed by retryCount: 15 s before the second attempt and 30 s
     * before the third.
     */
    private int[] retryDelays = {15*1000, 30*1000};

    public PullChatListTask(ImClient client, long uid, short appId, long timestamp, int direction, int offset, int lstMID, String cookie) {
        this.client = client;
        this.uid = uid;
        this.appId = appId;
        this.timestamp = timestamp;
        this.direction = direction;
        this.offset = offset;
        this.lastMsgId = lstMID;
        this.cookie = cookie;
    }

    @Override
    public void run() {
        // Every run, including a retry posted by pullChatList, sends the offset from the
        // constructor, since nothing reassigns offset.
        pullChatList(offset);
    }

    private void pullChatList(int offsize) {
        // Start time of this attempt only; reportSuccess subtracts it, so a retried attempt
        // measures just its own request.
        long beg = System.currentTimeMillis();
        // The endpoint comes from the session's environment type with api number 2; the user id,
        // cookie and app id also go into the headers u, ck and ai.
        String url = ApiUrls.buildUrl(client.getAppInfo().getSession().getEnvType(), 2);
        TimingTracker.recordEvent("chatst");

        try {
            JSONObject json = new JSONObject();
            json.put("u", uid);
            json.put("ai", appId);
            json.put("ts", timestamp);
            json.put("od", direction);
            json.put("os", offsize);
            json.put("lm", lastMsgId);
            json.put("svid", 401);

            FluentHttpRequest.setDebug(true);

            // The call waits for the body, with 5 s connect and read timeouts; the dt header is
            // fixed at 1 here. A null body skips to the retry logic at the end.
            String result = FluentHttpRequest.post(url)
                    .connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(this.uid))
                    .header("ck", cookie)
                    .header("ai", Short.toString(appId))
                    .header("dt", Byte.valueOf((byte) 1))
                    .send(json.toString())
                    .body();

            if (result != null) {
                JsonWrapper jsonWrapper = new JsonWrapper(result);
                int resCode = jsonWrapper.getInt("rescode");
                // Only rescode 0 is parsed; 19, 1000, 20 and 24 stop without a retry, and any
                // other code falls through to the retry logic just like a null body.
                if (resCode == 0) {
                    JSONArray jsonRes = jsonWrapper.getObject("data").getArray("res");
                    // A missing or empty res array still counts as success, with count 0, and
                    // onPullChatList is not called.
                    if (jsonRes == null || jsonRes.length() == 0) {
                        reportSuccess(0, beg);
                        return ;
                    }

                    List<MsgInfo> list = new ArrayList<>();
                    for (int i = 0; i < jsonRes.length(); i ++) {
                        String msgStr = jsonRes.getString(i);
                        // Each res entry is a Base64 string holding one serialized chat-list
                        // packet; an entry that decodes to nothing is logged and skipped, and the
                        // rest of the pull goes on.
                        byte[] extractByte = Base64.decode(msgStr, Base64.DEFAULT);
                        if (extractByte == null || extractByte.length == 0) {
                            ImLog.error("PullChatListTask.parseChatlist, json error, some thing wrong in server");
                            continue;
                        }

                        PMsgChatListRes pulledMsg = new PMsgChatListRes();
                        try {
                            // A packet that fails to unmarshall is skipped; the remaining entries
                            // are still processed.
                            pulledMsg.unmarshall(extractByte);
                        } catch (Exception e3) {
                            ImLog.error("PullChatListTask.pullChatList, marshall error, e=" + e3.toString());
                            continue;
                        }

                        // One packet can carry several message byte arrays; their MsgInfo results
                        // are appended in the order the server sent them.
                        List<MsgInfo> msgs = parseChatList(pulledMsg.getChats());
                        if (msgs != null && msgs.size() > 0) {
                            list.addAll(msgs);
                        }
                    }

                    // The reported count is converted messages, not res entries; e.g. 3 entries
                    // where one fails to unmarshall and the other two yield 2 messages each report
                    // 4.
                    reportSuccess(list.size(), beg);
                    if (!list.isEmpty()) {
                        client.onPullChatList(list);
                    }
                    return;
                } else if (resCode == 19 || resCode == 1000 || resCode == 20 || resCode == 24) {
                    // these result codes are not retried
                    TimingTracker.recordEvent("chater");
                    return ;
                }
            }
        } catch (Exception e) {
            ImLog.error("PullChatListTask.pullChatList, e=" + e.toString());
        }

        // Failures at retryCount 0 and 1 repost this task after 15 s and then 30 s; a third
        // failure records "chater" and stops, so there are at most three requests.
        if (retryCount <= 1) {
            TaskScheduler.getInstance().postDelayed(this, getRetryDelay(retryCount));
            retryCount ++;
        } else {
            TimingTracker.recordEvent("chater");
        }
    }

    private List<MsgInfo> parseChatList(byte[][] array) {
        // Returns an empty list rather than null for a null or empty array.
        List<MsgInfo> list = new ArrayList<>();
        if (array == null || array.length == 0) {
            return list;
        }
        for (int i = 0; i < array.length; i++) {
            byte[] bs = array[i];
            if (bs == null || bs.length == 0) {
                ImLog.error("PullChatListTask.parseChatlist, some thing wrong in server");
                continue;
            }
            try {
                // Reads a 10-byte big-endian header: an int that is skipped, the int message type
                // and a short sequence number. A shorter array throws BufferUnderflowException,
                // which the catch below handles by dropping only that message.
                ByteBuffer bf = ByteBuffer.wrap(bs);
                bf.getInt();             //跳过开头的oneI4
                int msgType = bf.getInt();
                short sequenceNumber = bf.getShort();
                // Only the two known type codes become MsgInfo objects, and other types are
                // dropped. The packet class unmarshalls the whole array, header included; the
                // sequence number read above goes to the converter along with the owner uid.
                switch (msgType) {
                    case 26279937:
                        //单聊消息
                        MessagePacketV1 tmpMsg = new MessagePacketV1();
                        tmpMsg.unmarshall(bs);

                        list.add(MessageConverter.parseMessageV1(tmpMsg, sequenceNumber, uid));
                        break;
                    case 26279939:
                        //群聊消息
                        GroupChatMsgPacket grpTmpMsg = new GroupChatMsgPacket();
                        grpTmpMsg.unmarshall(bs);

                        list.add(MessageConverter.parseMessageV2(grpTmpMsg, sequenceNumber, uid));
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ImLog.error("PullChatListTask.parseChatlist, excepiton=" + e.getMessage());
            }
        }

        return list;
    }

    /**
     * Maps an attempt index to a delay: 0 gives 15000 ms, and 1 or more gives 30000 ms, so the
     * array is never read past its end.
     */
    private int getRetryDelay(int retryCount) {
        if (retryCount < 2) {
            return retryDelays[retryCount];
        } else {
            return retryDelays[1];
        }
    }

    /**
     * Records "chatss" with the message count, the current network type and the milliseconds since
     * beg.
     */
    private void reportSuccess(int count, long beg) {
        HashMap<String, Object> obj = new HashMap<String, Object>();

        obj.put("count", count);
        obj.put("net", NetworkMonitor.getNetworkType(client.getAppInfo().getContext()));
        obj.put("time", System.currentTimeMillis() - beg);
        TimingTracker.recordEvent("chatss", obj);
    }
}
