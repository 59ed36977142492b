/*
 * Pulls broadcast messages from a pub, starting at a given message id, and routes them into local
 * storage. pullBCMsg posts the user, app and message id, then Base64-decodes each entry of
 * data.res into a PMsgHistoryRes and passes its raw messages to dispatchMsgs. dispatchMsgs keeps
 * only one packet type, acknowledges the kept ids grouped by sender, then hands the decoded
 * messages to the pub sync. Only a null body is retried, up to three times with growing delays. A
 * non-zero rescode produces no callback at all, and an exception is only logged.
 */
package unnamed;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullPubBroadcastMsgTask implements Runnable {

    private PubMgr context = null;
    private long uid = 0;
    private short appId = 0;
    private String cookie = null;
    private long msgId = 0;
    private int retryCount = 0;
    private int[] retryDelays = {1 * 1000, 3 * 1000, 5 * 1000};

    public PullPubBroadcastMsgTask(PubMgr context, long uid, short appId, String cookie, long msgId) {
        this.context = context;
        this.uid = uid;
        this.appId = appId;
        this.cookie = cookie;
        this.msgId = msgId;
    }

    @Override
    public void run() {
        pullBCMsg(uid, appId, msgId);
    }

    private void pullBCMsg(long uid, short appId, long msgId) {
        String pullOffLineMsgUrl = PubApiUrl.getUrl(context.getClient().getHub().getEnvType(), 5);
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("u", uid);
            jsonRequest.put("ai", appId);
            jsonRequest.put("id", msgId);
            // Constant service id sent in the body; SyncPubMsgTask sends the same value.
            jsonRequest.put("svid", 410);
            PubLog.info("PullOffLineMsgTask.pullBCMsg, url=" + pullOffLineMsgUrl + ", json=" + jsonRequest.toString() + ", uid=" + uid);

            FluentHttpRequest.setDebug(true);
            String result = FluentHttpRequest.post(pullOffLineMsgUrl).connectTimeout(5000).readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(this.uid))
                    .header("ck", cookie)
                    .header("ai", Short.toString(this.appId))
                    .header("dt", Byte.valueOf((byte) 1))
                    .send(jsonRequest.toString()).body();

            if (result != null) {
                PubLog.info("PullOffLineMsgTask.pullBCMsg, result=" + result);

                JsonWrapper jwrBCMsgs = new JsonWrapper(result);

                int rc = jwrBCMsgs.getInt("rescode");
                if (rc == 0) {
                    JsonWrapper data = jwrBCMsgs.getObject("data");
                    JSONArray encodeBCMsgArray = data.getArray("res");
                    if (encodeBCMsgArray != null && encodeBCMsgArray.length() != 0) {
                        for (int i = 0; i < encodeBCMsgArray.length(); i++) {
                            // Each array element is a separate Base64 batch. If a later element
                            // throws, the batches before it have already been dispatched, because
                            // the catch ends the whole loop.
                            byte[] decodeBCMsg = Base64.decode(encodeBCMsgArray.getString(i), Base64.DEFAULT);
                            PMsgHistoryRes bcMsgs = new PMsgHistoryRes();
                            bcMsgs.unmarshall(decodeBCMsg);

                            dispatchMsgs(bcMsgs.getMsgs());
                        }
                    }
                }
            } else {
                // Retries repost this same instance, so retryCount carries over: delays of 1000,
                // 3000 and 5000 ms, then no further attempt.
                if (retryCount < 3) {
                    TaskScheduler.getInstance().postDelayed(this, retryDelay(retryCount));
                    retryCount++;
                }
            }
        } catch (Exception e) {
            PubLog.debug("PullOffLineMsgTask.pullBCMsg, e=" + e.getMessage());
        }
    }

    /**
     * Each raw message starts with a 4-byte length, a 4-byte type and a 2-byte version, read
     * big-endian as ByteBuffer does by default. A null or shorter-than-10-byte message makes these
     * reads throw, which ends the batch in pullBCMsg's catch.
     */
    private void dispatchMsgs(byte[][] msgs) {
        if (msgs != null) {
            HashMap<Long, ArrayList<Long>> ackedMsgs = new HashMap<Long, ArrayList<Long>>();
            ArrayList<PubMsgInfo> storeMsgs = new ArrayList<PubMsgInfo>();
            for (int i = 0; i < msgs.length; i++) {
                final byte[] msg = msgs[i];
                ByteBuffer bb = ByteBuffer.wrap(msg);
                bb.getInt();   // length
                int type = bb.getInt();
                short version = bb.getShort();

                // Only this one broadcast type is kept; every other type is skipped with no ack
                // and no storage.
                switch (type) {
                    case 26869773: {
                        PPubBoardcastMsgReq req = new PPubBoardcastMsgReq();
                        // unmarshall is given the whole buffer, header included, not the position
                        // left by the header reads above.
                        req.unmarshall(msg);
                        PubMsgInfo message = MessageCodec.readPubBroadcastMessage(req, version, this.uid);
                        // The value is 4095, the same all-low-bits flag that SyncPubMsgTask sets.
                        message.flag = (1 << 12) - 1;  // lower 12 bits set
                        storeMsgs.add(message);

                        // Ids are grouped per sender so that one ack call goes out per sender. For
                        // example, messages 7 and 9 from sender A and 8 from B give {A:[7,9],
                        // B:[8]} and two ackPubMsgs calls.
                        long bid = req.getFromUid();
                        long sid = req.getMsgId();

                        if (ackedMsgs.containsKey(bid)) {
                            ArrayList<Long> sids = ackedMsgs.get(bid);
                            sids.add(sid);
                        } else {
                            ArrayList<Long> sids = new ArrayList();
                            sids.add(sid);
                            ackedMsgs.put(bid, sids);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }

            // Acks are sent before the messages are stored, and HashMap iteration fixes no order
            // among senders.
            if (!ackedMsgs.isEmpty()) {
                Iterator<Map.Entry<Long, ArrayList<Long>>> it = ackedMsgs.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Long, ArrayList<Long>> item = it.next();
                    long bid = item.getKey();
                    ArrayList<Long> sids = item.getValue();
                    context.ackPubMsgs(sids, true);
                }
            }
            if (!storeMsgs.isEmpty()) {
                context.getPubSync().onHistoryMsgs(storeMsgs);
            }
        }
    }

    /**
     * Clamps the index: 0 gives 1000, 1 gives 3000, and 2 or more gives 5000 ms.
     */
    private int retryDelay(int retryCount) {
        if (retryCount < 2)
            return retryDelays[retryCount];
        return retryDelays[2];
    }

}
