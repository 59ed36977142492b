/*
 * Loads one page of public-account chat history anchored at a timestamp and reports it to PubMgr's
 * PubSync through onPullHistoryMsg. run chooses between two requests by kfUid: 0 sends the request
 * with a "ps" array, and any other value sends one with a "pa" object plus "pu". Both paths decode
 * each Base64 entry of data.res into a PMsgHistoryRes and append its parsed packets to the shared
 * messages field. The callback gets 0 with null for an empty page, 0 with the list after parsing,
 * and 1 with null on any failure.
 */
package unnamed;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullPubHistoryByTimeTask implements Runnable
{
    private PubMgr chatManager = null;
    private long uid = 0;
    private short appId = 0;
    private long timestamp = 0;
    private int limit = 0;
    private String cookie = null;
    private long pageSize = 0;
    /**
     * Zero selects pullHistory; any other value selects pullKfHistory and is sent there as "pu".
     */
    private long kfUid = 0;
    /**
     * Filled by parseHistoryMsgs across every decoded entry and handed to onPullHistoryMsg on
     * success.
     */
    private ArrayList<PubMsgInfo> messages = new ArrayList<PubMsgInfo>();

    public PullPubHistoryByTimeTask(PubMgr chatManager, long uid, short appId,
                                 long timestamp, long pageSize, long kfUid, int limit, String cookie)
    {
        this.chatManager = chatManager;
        this.uid = uid;
        this.appId = appId;
        this.timestamp = timestamp;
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
            pullHistory();

            return;
        }

        pullKfHistory();
    }

    private void pullHistory()
    {
        EnvType env = chatManager.getClient().getHub().getEnvType();
        // Endpoint 3 serves this request and endpoint 6 the kfUid request; both take their base
        // URL from the hub's environment.
        String url = PubApiUrl.getUrl(env, 3);

        try
        {
            JSONObject oJson = new JSONObject();

            oJson.put("u", uid);
            oJson.put("ai", appId);
            oJson.put("ps", createPsArray(pageSize));
            // The timestamp takes the place of the message id used by PullPubHistoryByMsgIdTask;
            // the rest of the body, including svid 410, is the same.
            oJson.put("ts", timestamp);
            oJson.put("lm", limit);
            oJson.put("svid", 410);

            PubLog.info("PullHistoryMsgByTimeTask.pullHistory, url=" + url + ", json=" + oJson.toString() + ", uid=" + uid);

            FluentHttpRequest.setKeepAlive(true);
            String result = FluentHttpRequest.post(url).readTimeout(5000).connectTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8").header("u", Long.toString(uid)).header(
                    "ck", cookie).header("ai", Short.toString(appId)).header("dt", Byte.valueOf((byte) 1)).send(oJson.toString()).body();
            if (result != null)
            {
                PubLog.info("PullHistoryMsgByTimeTask.pullHistory, result=" + result);

                JsonWrapper oJsonWrapper = new JsonWrapper(result);
                int rescode = oJsonWrapper.getInt("rescode");
                // Only rescode 0 reaches a success callback. A null body or another rescode falls
                // through to the callback with 1, and no telemetry is recorded on any path in this
                // class.
                if (rescode == 0)
                {
                    JsonWrapper oJsonRoot = oJsonWrapper.getObject("data");
                    JSONArray array = oJsonRoot.getArray("res");
                    if ((array == null) || (array.length() == 0))
                    {
                        chatManager.getPubSync().onPullHistoryMsg(0, null);

                        return;
                    }

                    for (int j = 0; j < array.length(); ++j)
                    {
                        // Any decode, unmarshall or parse exception in this loop abandons the page
                        // and reports failure, even if earlier entries parsed.
                        byte[] messageBytes = Base64.decode(array.getString(j), Base64.DEFAULT);
                        PMsgHistoryRes msgRes = new PMsgHistoryRes();
                        msgRes.unmarshall(messageBytes);

                        parseHistoryMsgs(msgRes.getMsgs());
                    }

                    oJsonRoot.getInt("next");

                    // The messages field itself is handed over; no copy is made here.
                    chatManager.getPubSync().onPullHistoryMsg(0, messages);

                    return;
                }
            }
        }
        catch (Exception e)
        {
            PubLog.debug("PullHistoryMsgByTimeTask.pullHistory, e=" + e.getMessage());
        }

        chatManager.getPubSync().onPullHistoryMsg(1, null);
    }

    /**
     * Follows the same flow and callbacks as pullHistory, but the body carries "pa" as an object
     * and adds "pu" set to kfUid.
     */
    private void pullKfHistory()
    {
        EnvType env = chatManager.getClient().getHub().getEnvType();
        String url = PubApiUrl.getUrl(env, 6);

        try
        {
            JSONObject oJson = new JSONObject();

            oJson.put("u", uid);
            oJson.put("ai", appId);
            oJson.put("ts", timestamp);
            oJson.put("pa", createPaObject(pageSize));
            oJson.put("pu", kfUid);
            oJson.put("lm", limit);
            oJson.put("svid", 410);

            PubLog.info("PullHistoryMsgByTimeTask.pullKFHistory, url=" + url + ", json=" + oJson.toString() + ", uid=" + uid);

            FluentHttpRequest.setKeepAlive(true);
            String result = FluentHttpRequest.post(url).readTimeout(5000).connectTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8").header("u", Long.toString(uid)).header(
                    "ck", cookie).header("ai", Short.toString(appId)).header("dt", Byte.valueOf((byte) 1)).send(oJson.toString()).body();
            if (result != null)
            {
                PubLog.info("PullHistoryMsgByTimeTask.pullKFHistory, result=" + result);

                JsonWrapper oJsonWrapper = new JsonWrapper(result);
                int rescode = oJsonWrapper.getInt("rescode");
                if (rescode == 0)
                {
                    JsonWrapper oJsonRoot = oJsonWrapper.getObject("data");
                    JSONArray array = oJsonRoot.getArray("res");
                    if ((array == null) || (array.length() == 0))
                    {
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

                    oJsonRoot.getInt("next");

                    chatManager.getPubSync().onPullHistoryMsg(0, messages);

                    return;
                }
            }
        }

        catch (Exception e)
        {
            PubLog.debug("PullHistoryMsgByTimeTask.pullHistory, e=" + e.getMessage());
        }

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
            PubLog.debug("PullHistoryMsgByTimeTask.createJsonArray, ex=" + e.getMessage());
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
                    PubLog.debug("PullHistoryMsgByTimeTask.parseHistoryMsgs, get empty packet");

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
}
