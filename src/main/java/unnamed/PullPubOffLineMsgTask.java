/*
 * Pages through offline public-account messages and feeds them to PubMgr's ChatStateSync. Each run
 * posts the offset window and decodes every Base64 entry of data.res, collecting parsed packets in
 * the messages field. Those go to onOffLineMsgs with a flag that is true on the last page. A
 * positive "next" makes the same instance repost itself after 2000 ms with offset set to next, and
 * a null body reposts it with growing delays up to three times. When no page follows, or the pull
 * fails, ChatStateSync.reset is called, and TimingTracker records start, success and error events.
 */
package unnamed;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullPubOffLineMsgTask implements Runnable
{
    private PubMgr chatManager = null;
    private long uid = 0;
    private short appId = 0;
    private int msgType = 0;
    private int offsetDate = 0;
    /**
     * Set to the server's next value between pages. run passes this field in on every rerun, so
     * reposting this instance requests the following page.
     */
    private int offset = 0;
    private int limit = 0;
    private String cookie = null;
    private ArrayList<PubMsgInfo> messages = new ArrayList<PubMsgInfo>();
    /**
     * Counts null-body retries of this instance; at most three are posted.
     */
    private int retryIndex = 0;
    /**
     * Delays in milliseconds for retry indexes 0, 1 and 2: 1000, 3000 and 5000.
     */
    private int[] retryDelays = { 1000, 3000, 5000 };

    public PullPubOffLineMsgTask(PubMgr chatManager, long uid, short appId, int msgType,
                               int offsetDate, int offset, int limit, String cookie)
    {
        this.chatManager = chatManager;
        this.uid = uid;
        this.appId = appId;
        this.msgType = msgType;
        this.offsetDate = offsetDate;
        this.offset = offset;
        this.limit = limit;
        this.cookie = cookie;
    }

    @Override
    public void run()
    {
        pullOffLineMsg(uid, appId, msgType, offsetDate, offset, limit);
    }

    /**
     * The parameters shadow the fields of the same names. run passes the fields in each time, so a
     * changed offset takes effect on the next run.
     */
    private void pullOffLineMsg(long uid, short appId, int msgType, int offsetDate, int offset,
                                int limit)
    {
        EnvType env = chatManager.getClient().getHub().getEnvType();
        String url = PubApiUrl.getUrl(env, 2);
        try
        {
            reportPullStart();

            long startTs = System.currentTimeMillis();

            JSONObject oJson = new JSONObject();
            
            oJson.put("u", uid);
            oJson.put("ai", appId);
            oJson.put("dt", msgType);
            oJson.put("od", offsetDate);
            oJson.put("os", offset);
            oJson.put("lm", limit);
            oJson.put("svid", 410);

            PubLog.info("PullOffLineMsgTask.run, url=" + url + ", json=" + oJson.toString() + ", uid=" + this.uid);

            FluentHttpRequest.setKeepAlive(true);
            String result = FluentHttpRequest.post(url).readTimeout(5000).connectTimeout(5000)
                    .header("Content-Type", "application/json").header("charset", "utf-8")
                    .header("u", Long.toString(this.uid)).header("ck", this.cookie).header("ai", Short.toString(this.appId))
                    .header("dt", Integer.valueOf(msgType)).send(oJson.toString()).body();
            if (result != null)
            {
                PubLog.info("PullOffLineMsgTask.run, result=" + result);

                JsonWrapper oJsonWrapper = new JsonWrapper(result);
                int rescode = oJsonWrapper.getInt("rescode");
                if (rescode == 0)
                {
                    JsonWrapper oJsonRoot = oJsonWrapper.getObject("data");
                    JSONArray array = oJsonRoot.getArray("res");
                    if ((array == null) || (array.length() == 0))
                    {
                        // An empty page reports next as -1 and resets the sync state; no further
                        // page is requested.
                        reportPullSuccess(-1, 0, startTs);

                        chatManager.getChatStateSync().reset();
                        return;
                    }

                    int size = 0;
                    for (int i = 0; i < array.length(); ++i)
                    {
                        byte[] messageBytes = Base64.decode(array.getString(i), Base64.DEFAULT);
                        
                        PMsgHistoryRes msgRes = new PMsgHistoryRes();
                        msgRes.unmarshall(messageBytes);

                        int count = parseOfflineMsgs(msgRes.getMsgs());
                        size += count;
                    }

                    // The "next" value drives paging: a value above 0 becomes the next offset,
                    // while 0 or less marks this page as the last.
                    int next = oJsonRoot.getInt("next");

                    if (!messages.isEmpty())
                    {
                        // The list is handed over and then replaced with a fresh one, so a
                        // reposted run starts empty instead of resending earlier pages. For
                        // example, next = 40 sends this page with false, then reruns at offset 40.
                        chatManager.getChatStateSync().onOffLineMsgs(messages, next <= 0);
                        messages = new ArrayList<PubMsgInfo>();
                    }
                    else if (next <= 0)
                    {
                        // When nothing parsed and no page follows, reset is called directly,
                        // because onOffLineMsgs is skipped.
                        chatManager.getChatStateSync().reset();
                    }

                    if (next > 0)
                    {
                        PubLog.info("PullOffLineMsgTask.run, next > 0, " + "next=" + next);

                        this.offset = next;

                        TaskScheduler.getInstance().postDelayed(this, 2000L);
                    }

                    reportPullSuccess(next, size, startTs);

                    return;
                }
            }
            else if (retryIndex < 3)
            {
                // Only a null body retries: retryIndex 0, 1 and 2 give delays of 1000, 3000 and
                // 5000 ms, and each retry also records an error event. A fourth null body, a
                // non-zero rescode or an exception falls through to the error report and reset.
                TaskScheduler.getInstance().postDelayed(this, getRetryDelay(retryIndex));
                ++retryIndex;

                reportPullError();

                return;
            }
        }
        catch (Exception e)
        {
            PubLog.debug("PullOffLineMsgTask.run, e=" + e.getMessage());
        }

        reportPullError();
        chatManager.getChatStateSync().reset();
    }

    /**
     * Returns how many known packets this batch produced and appends them to messages. Null or
     * empty packets are logged and skipped, and unknown types are dropped. A packet shorter than
     * 10 bytes, or one that fails to unmarshall, throws out of here and ends the pull in the
     * caller's catch.
     */
    private int parseOfflineMsgs(byte[][] msgs)
    {
        int size = 0;
        if (msgs != null)
        {
            List<PubMsgInfo> message = new ArrayList<PubMsgInfo>();
            for (int i = 0; i < msgs.length; ++i)
            {
                byte[] packet = msgs[i];
                if ((packet == null) || (packet.length == 0))
                {
                    PubLog.debug("PullOffLineMsgTask.parseOfflineMsgs, some thing wrong in server");
                    continue;
                }

                // packet header: skipped int, packet type, short code
                ByteBuffer buffer = ByteBuffer.wrap(packet);
                // Big-endian header read: bytes 4–7 select the packet class and bytes 8–9 go to
                // MessageCodec as the code.
                buffer.getInt();
                int dt = buffer.getInt();
                short bt = buffer.getShort();
                switch (dt)
                {
                case 26869761: {
                    PPubKFMsg chatPacket = new PPubKFMsg();
                    chatPacket.unmarshall(packet);

                    PubMsgInfo msg = MessageCodec.readPubKFMessage(chatPacket, bt, uid);
                    msg.flag = 4095;

                    message.add(msg);

                    break;
                }

                case 26869777: {
                    PPubMsg pubPacket = new PPubMsg();
                    pubPacket.unmarshall(packet);

                    PubMsgInfo msg = MessageCodec.readPubMessage(pubPacket, bt, uid);
                    msg.flag = 4095;

                    message.add(msg);

                    break;
                }

                default:
                    break;
                }
            }

            size = message.size();

            if (!message.isEmpty())
            {
                messages.addAll(message);
                message.clear();
            }
        }

        return size;
    }

    /**
     * failCount 0 and 1 index the array directly; 2 or more clamp to the last delay, 5000.
     */
    private int getRetryDelay(int failCount)
    {
        if (failCount < 2)
        {
            return retryDelays[failCount];
        }

        return retryDelays[2];
    }

    private void reportPullStart()
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("offset", offset);
        params.put("limit", limit);

        TimingTracker.recordEvent("pbofst", params);
    }

    private void reportPullSuccess(int next, int count, long startTs)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("count", count);
        params.put("next", next);
        params.put("time", System.currentTimeMillis() - startTs);
        params.put("net", NetworkMonitor.getNetworkType(chatManager.getClient().getContext()));

        TimingTracker.recordEvent("pbofss", params);
    }

    private void reportPullError()
    {
        TimingTracker.recordEvent("pbofer");
    }
}
