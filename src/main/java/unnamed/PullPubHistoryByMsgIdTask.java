/*
 * Loads one page of public-account chat history starting from a message id and reports it to
 * PubMgr's PubSync through onPullHistoryMsg. run chooses between two requests by kfUid: 0 sends
 * the request with a "ps" array, and any other value sends one with a "pa" object plus "pu". Both
 * paths decode each Base64 entry of data.res into a PMsgHistoryRes and append its parsed packets
 * to the shared messages field. Both record start, success and failure events through
 * TimingTracker. The callback gets 0 with null for an empty page, 0 with the list after parsing,
 * and 1 with null on any failure.
 */
package unnamed;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullPubHistoryByMsgIdTask implements Runnable
{
    private PubMgr chatManager = null;
    private long uid = 0;
    private short appId = 0;
    private long msgId = 0;
    private int limit = 0;
    private String cookie = null;
    private long pageSize = 0;
    /**
     * Zero selects pullHistoryByMsgId; any other value selects pullKfHistoryByMsgId and is sent
     * there as "pu".
     */
    private long kfUid = 0;
    /**
     * Filled by parseHistoryMsgs across every decoded entry and handed to onPullHistoryMsg on
     * success.
     */
    private ArrayList<PubMsgInfo> messages = new ArrayList<PubMsgInfo>();

    public PullPubHistoryByMsgIdTask(PubMgr chatManager, long uid, short appId, long msgId,
                                  long pageSize, long kfUid, int limit, String cookie)
    {
        this.chatManager = chatManager;
        this.uid = uid;
        this.appId = appId;
        this.msgId = msgId;
        this.limit = limit;
        this.cookie = cookie;
        this.pageSize = pageSize;
        this.kfUid = kfUid;
    }

    @Override
    public void run()
    {
        if (kfUid == 0)
        {
            pullHistoryByMsgId();

            return;
        }

        pullKfHistoryByMsgId();
    }

    private void pullHistoryByMsgId()
    {
        EnvType env = chatManager.getClient().getHub().getEnvType();
        String url = PubApiUrl.getUrl(env, 8);

        // The query event is recorded before startTs is taken, so the reported time covers only
        // the request and parsing.
        reportHistoryQuery(msgId, uid, limit);

        long startTs = System.currentTimeMillis();

        try
        {
            JSONObject oJson = new JSONObject();

            oJson.put("u", uid);
            oJson.put("ai", appId);
            oJson.put("ps", createPsArray(pageSize));
            oJson.put("id", msgId);
            oJson.put("lm", limit);
            oJson.put("svid", 410);

            PubLog.info("PullHistoryMsgsByMsgIdTask.pullHistory, url=" + url + ", json=" + oJson.toString() + ", uid=" + uid);

            FluentHttpRequest.setKeepAlive(true);
            // The JSON body goes with the same identity fields repeated as headers, plus a dt
            // header of 1.
            String result = FluentHttpRequest.post(url).readTimeout(5000).connectTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8").header("u", Long.toString(uid)).header(
                    "ck", cookie).header("ai", Short.toString(appId)).header("dt", Byte.valueOf((byte) 1)).send(oJson.toString()).body();
            if (result != null)
            {
                PubLog.info("PullHistoryMsgsByMsgIdTask.pullHistory, result=" + result);

                JsonWrapper oJsonWrapper = new JsonWrapper(result);
                int rescode = oJsonWrapper.getInt("rescode");
                // Only rescode 0 reaches a success callback. A null body or any other rescode
                // falls through to the "hstyer" event and the callback with 1.
                if (rescode == 0)
                {
                    JsonWrapper oJsonRoot = oJsonWrapper.getObject("data");
                    JSONArray array = oJsonRoot.getArray("res");
                    if ((array == null) || (array.length() == 0))
                    {
                        reportHistoryResult(0, startTs);

                        chatManager.getPubSync().onPullHistoryMsg(0, null);

                        return;
                    }

                    for (int j = 0; j < array.length(); ++j)
                    {
                        // Any decode, unmarshall or packet-parse exception in this loop abandons
                        // the whole page: the catch below reports failure even if earlier entries
                        // parsed.
                        byte[] messageBytes = Base64.decode(array.getString(j), Base64.DEFAULT);
                        PMsgHistoryRes msgRes = new PMsgHistoryRes();
                        msgRes.unmarshall(messageBytes);

                        parseHistoryMsgs(msgRes.getMsgs());
                    }

                    // The count is the total parsed over all entries; for example, two entries
                    // holding 3 and 5 known packets report 8.
                    reportHistoryResult(messages.size(), startTs);

                    oJsonRoot.getInt("next");

                    chatManager.getPubSync().onPullHistoryMsg(0, messages);

                    return;
                }
            }
        }
        catch (Exception e)
        {
            PubLog.debug("PullHistoryMsgsByMsgIdTask.pullHistory, e=" + e.getMessage());
        }

        TimingTracker.recordEvent("hstyer");

        chatManager.getPubSync().onPullHistoryMsg(1, null);
    }

    /**
     * Follows the same flow, telemetry and callbacks as pullHistoryByMsgId, but uses endpoint 9,
     * sends "pa" as an object instead of "ps", and adds "pu" set to kfUid.
     */
    private void pullKfHistoryByMsgId()
    {
        EnvType env = chatManager.getClient().getHub().getEnvType();
        String url = PubApiUrl.getUrl(env, 9);

        reportHistoryQuery(msgId, uid, limit);

        long startTs = System.currentTimeMillis();

        try
        {
            JSONObject oJson = new JSONObject();

            oJson.put("u", uid);
            oJson.put("ai", appId);
            oJson.put("id", msgId);
            oJson.put("pa", createPaObject(pageSize));
            oJson.put("pu", kfUid);
            oJson.put("lm", limit);
            oJson.put("svid", 410);

            PubLog.info("PullHistoryMsgsByMsgIdTask.pullKFHistory, url=" + url + ", json=" + oJson.toString() + ", uid=" + uid);

            FluentHttpRequest.setKeepAlive(true);
            String result = FluentHttpRequest.post(url).readTimeout(5000).connectTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8").header("u", Long.toString(uid)).header(
                    "ck", cookie).header("ai", Short.toString(appId)).header("dt", Byte.valueOf((byte) 1)).send(oJson.toString()).body();
            if (result != null)
            {
                PubLog.info("PullHistoryMsgsByMsgIdTask.pullKFHistory, result=" + result);

                JsonWrapper oJsonWrapper = new JsonWrapper(result);
                int rescode = oJsonWrapper.getInt("rescode");
                if (rescode == 0)
                {
                    JsonWrapper oJsonRoot = oJsonWrapper.getObject("data");
                    JSONArray array = oJsonRoot.getArray("res");
                    if ((array == null) || (array.length() == 0))
                    {
                        reportHistoryResult(0, startTs);

                        chatManager.getPubSync().onPullHistoryMsg(0, null);

                        return;
                    }

                    for (int j = 0; j < array.length(); ++j)
                    {
                        byte[] messageBytes = Base64.decode(array.getString(j), Base64.DEFAULT);
                        PMsgHistoryRes msgRes = new PMsgHistoryRes();
                        msgRes.unmarshall(messageBytes);

                        parseHistoryMsgs(msgRes.getMsgs());
                    }

                    reportHistoryResult(messages.size(), startTs);

                    oJsonRoot.getInt("next");

                    chatManager.getPubSync().onPullHistoryMsg(0, messages);

                    return;
                }
            }
        }
        catch (Exception e)
        {
            PubLog.debug("PullHistoryMsgsByMsgIdTask.pullHistory, e=" + e.getMessage());
        }

        TimingTracker.recordEvent("hstyer");

        chatManager.getPubSync().onPullHistoryMsg(1, null);
    }

    /**
     * Wraps the single pageSize in a one-element array of objects; for example, 20 becomes
     * [{"u":20}]. If put throws, the error is logged and the empty array is returned.
     */
    private JSONArray createPsArray(long pageSize)
    {
        ArrayList<Long> pageSizeList = new ArrayList<Long>();
        pageSizeList.add(pageSize);

        JSONArray array = null;

        try
        {
            array = new JSONArray();

            for (Long size : pageSizeList)
            {
                JSONObject objs = new JSONObject();
                objs.put("u", size.longValue());

                array.put(objs);
            }
        }
        catch (Exception e)
        {
            PubLog.debug("PullHistoryMsgsByMsgIdTask.createJsonArray, ex=" + e.getMessage());
        }

        return array;
    }

    /**
     * Builds {"u": pageSize}, so 20 gives {"u":20}, and returns null if put throws.
     */
    private JSONObject createPaObject(long pageSize)
    {
        JSONObject obj;
        try
        {
            obj = new JSONObject();
            obj.put("u", pageSize);
        }
        catch (Exception e)
        {
            obj = null;
        }

        return obj;
    }

    /**
     * Appends to the messages field instead of returning a list, so callers read the result from
     * that field. Null or empty packets are skipped with a log line, and unknown packet types are
     * dropped.
     */
    private void parseHistoryMsgs(byte[][] msgs)
    {
        if (msgs != null)
        {
            for (int i = 0; i < msgs.length; ++i)
            {
                byte[] packet = msgs[i];
                if ((packet == null) || (packet.length == 0))
                {
                    PubLog.debug("PullHistoryMsgsByMsgIdTask.parseHistoryMsgs, get empty packet");

                    continue;
                }

                // packet header: skipped int, packet type, short code
                ByteBuffer buffer = ByteBuffer.wrap(packet);
                // Big-endian header read: bytes 4–7 give the packet type and bytes 8–9 the code
                // passed to MessageCodec. A packet under 10 bytes throws BufferUnderflowException,
                // which is not caught here and ends the pull in the caller's catch.
                buffer.getInt();
                int dt = buffer.getInt();
                short bt = buffer.getShort();
                switch (dt)
                {
                case 26869761: {
                    PPubMsg chatPacket = new PPubMsg();
                    chatPacket.unmarshall(packet);

                    PubMsgInfo msg = MessageCodec.readPubMessage(chatPacket, bt, uid);
                    // In both known cases, a message whose dir is 1 gets msgStatus 9, and every
                    // kept message gets flag 4095 before it is added.
                    if (msg.dir == 1)
                    {
                        msg.msgStatus = 9;
                    }

                    msg.flag = 4095;

                    messages.add(msg);

                    break;
                }

                case 26869777: {
                    PPubKFMsg pubPacket = new PPubKFMsg();
                    pubPacket.unmarshall(packet);

                    PubMsgInfo msg = MessageCodec.readPubKFMessage(pubPacket, bt, uid);
                    if (msg.dir == 1)
                    {
                        msg.msgStatus = 9;
                    }

                    msg.flag = 4095;

                    messages.add(msg);

                    break;
                }

                default: {
                    break;
                }
                }
            }
        }
    }

    /**
     * Records the query parameters under the "hstyst" event before the request is built.
     */
    private void reportHistoryQuery(long startMsgId, long uid, int limit)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("mid", startMsgId);
        params.put("limit", limit);

        TimingTracker.recordEvent("hstyst", params);
    }

    /**
     * Reports the parsed count, the network type from NetworkMonitor and the milliseconds since
     * startTs; a start at 1000 and a report at 1350 gives a time of 350.
     */
    private void reportHistoryResult(int count, long startTs)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("count", count);
        params.put("net", NetworkMonitor.getNetworkType(chatManager.getClient().getContext()));
        params.put("time", System.currentTimeMillis() - startTs);

        TimingTracker.recordEvent("hstyss", params);
    }
}
