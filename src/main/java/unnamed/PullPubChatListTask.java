/*
 * Fetches the user's public-account chat list and hands it to PubMgr.onChatlistLoaded. Each Base64
 * entry of data.message is decoded into a PMsgHistoryRes, and every inner packet is parsed into a
 * PubMsgInfo. A null body, a non-zero rescode or an exception outside the per-entry handlers makes
 * the task repost itself on TaskScheduler. retryCount carries across those reruns because the same
 * instance is reused. Errors in a single entry or packet are logged and skipped, so one bad entry
 * does not drop the rest.
 */
package unnamed;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PullPubChatListTask implements Runnable
{
    private PubMgr chatManager = null;
    private long uid = 0;
    private short appId = 0;
    private String cookie = null;
    /**
     * Counts reposts of this same instance; with the check before the repost it allows two retries
     * in total.
     */
    private int retryCount = 0;
    /**
     * Retry delays in milliseconds, indexed by retryCount: 15000 for the first retry and 30000 for
     * the second.
     */
    private int[] retryDelays = { 15000, 30000 };

    public PullPubChatListTask(PubMgr chatManager, long uid, short appId, String cookie)
    {
        this.chatManager = chatManager;
        this.uid = uid;
        this.appId = appId;
        this.cookie = cookie;
    }

    @Override
    public void run()
    {
        pullChatList();
    }

    private void pullChatList()
    {
        EnvType env = chatManager.getClient().getHub().getEnvType();
        String url = PubApiUrl.getUrl(env, 113);

        try
        {
            FluentHttpRequest.setKeepAlive(true);
            // No body is passed to this request; the user, cookie, app id and a dt of 1 travel
            // only as headers.
            String result = FluentHttpRequest.post(url).readTimeout(5000).connectTimeout(5000)
                    .header("Content-Type", "application/json").header("charset", "utf-8")
                    .header("u", Long.toString(uid))
                    .header("ck", cookie).header("ai", Short.toString(appId)).header("dt", Byte.valueOf((byte) 1))
                    .body();
            if (result != null)
            {
                PubLog.info("PullChatListTask.pullChatList, result=" + result);

                JsonWrapper oJsonWrapper = new JsonWrapper(result);
                int rescode = oJsonWrapper.getInt("rescode");
                // Once rescode is 0 and parsing finishes without an exception, the task returns
                // without retrying, even when the list is empty. Any other rescode falls through
                // to the retry block.
                if (rescode == 0)
                {
                    JsonWrapper oJsonRoot = oJsonWrapper.getObject("data");
                    if ((oJsonRoot == null) || (oJsonRoot.length() == 0))
                    {
                        PubLog.info("PullChatListTask.parseChatlist, chatlist size is 0");

                        return;
                    }

                    JSONArray array = oJsonRoot.getArray("message");
                    if ((array == null) || (array.length() == 0))
                    {
                        PubLog.info("PullChatListTask.parseChatlist, chatlist size is 0");

                        return;
                    }
                    else
                    {
                        //先定义chatList，来存放解析组装之后的
                        List<PubMsgInfo> chatList = new ArrayList<PubMsgInfo>();

                        for (int j = 0; j < array.length(); ++j)
                        {
                            String content = array.getString(j);

                            // Base64.decode throws IllegalArgumentException on malformed input. It
                            // is not caught here, so it sends the whole pull to the outer catch
                            // and its retry.
                            byte[] messageBytes = Base64.decode(content, Base64.DEFAULT);
                            if ((messageBytes != null) && (messageBytes.length != 0))
                            {
                                PMsgHistoryRes msgRes = new PMsgHistoryRes();
                                try
                                {
                                    msgRes.unmarshall(messageBytes);
                                }
                                catch (Exception e)
                                {
                                    PubLog.debug("PullChatListTask.pullChatList, marshall error, e="
                                            + e.toString());

                                    continue;
                                }

                                List<PubMsgInfo> messages = parseChatList(msgRes.getMsgs());
                                if ((messages != null) && (messages.size() > 0))
                                {
                                    chatList.addAll(messages);
                                }
                            }
                            else
                            {
                                PubLog.debug("PullChatListTask.parseChatlist, json error, some thing wrong in server");

                                continue;
                            }
                        }

                        // onChatlistLoaded runs only when at least one packet parsed. A list where
                        // every packet failed or had an unknown type produces no callback and no
                        // retry.
                        if (!chatList.isEmpty())
                        {
                            chatManager.onChatlistLoaded(chatList);
                        }

                        return;
                    }
                }
            }
        }
        catch (Exception e)
        {
            PubLog.debug("PullChatListTask.pullChatList, e=" + e.toString());
        }

        //把自己重新加入进去timertask里
        if (retryCount <= 1)
        {
            // The check passes for retryCount 0 and 1. The first failure reposts after
            // getRetryDelay(0) = 15000 ms and the second after 30000 ms; a third failure stops.
            TaskScheduler.getInstance().postDelayed(this, getRetryDelay(retryCount));
            ++retryCount;
        }
    }

    /**
     * Returns a new list, which is empty when msgs is null or empty. Each packet that fails to
     * read or unmarshall is logged and skipped, and packets whose type matches neither case are
     * dropped without a log.
     */
    private List<PubMsgInfo> parseChatList(byte[][] msgs)
    {
        List<PubMsgInfo> messages = new ArrayList<PubMsgInfo>();
        if ((msgs != null) && (msgs.length != 0))
        {
            for (int i = 0; i < msgs.length; ++i)
            {
                byte[] message = msgs[i];
                if ((message != null) && (message.length != 0))
                {
                    try
                    {
                        // packet header: skipped int, packet type, short code
                        ByteBuffer buffer = ByteBuffer.wrap(message);
                        // ByteBuffer.wrap reads big-endian, so the type comes from bytes 4–7 and
                        // the code from bytes 8–9. A packet shorter than 10 bytes throws
                        // BufferUnderflowException, which the catch below handles.
                        buffer.getInt();
                        int dt = buffer.getInt();
                        short bt = buffer.getShort();
                        switch (dt)
                        {
                        case 26869761:
                        {
                            PPubKFMsg chatPacket = new PPubKFMsg();
                            chatPacket.unmarshall(message);

                            PubMsgInfo msg = MessageCodec.readPubKFMessage(chatPacket, bt, uid);
                            msg.flag = 4095;

                            messages.add(msg);
                            break;
                        }

                        case 26869777:
                        {
                            PPubMsg pubPacket = new PPubMsg();
                            pubPacket.unmarshall(message);

                            PubMsgInfo msg = MessageCodec.readPubMessage(pubPacket, bt, uid);
                            msg.flag = 4095;

                            messages.add(msg);
                            break;
                        }

                        default:
                            break;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        PubLog.debug("PullChatListTask.parseChatlist, excepiton="
                                + e.getMessage());
                    }
                }
                else
                {
                    PubLog.debug("PullChatListTask.parseChatlist, some thing wrong in server");
                }
            }
        }

        return messages;
    }

    /**
     * Clamps the index to the last delay, so any failCount of 2 or more also yields 30000.
     */
    private int getRetryDelay(int failCount)
    {
        if (failCount < 2)
        {
            return retryDelays[failCount];
        }

        return retryDelays[1];
    }
}
