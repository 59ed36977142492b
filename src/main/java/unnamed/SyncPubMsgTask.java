/*
 * Pages through the user's pending pub messages from the server and stores them in the session
 * history. Each run posts the user, app, device and OS types, the current cursor and the last
 * message time. It Base64-decodes each entry of data.res into a PMsgHistoryRes, whose raw messages
 * dispatchSyncMsgs decodes for two packet types and stores. When the response gives a positive
 * next value, the cursor field advances and the same instance is reposted after 2000 ms. A null
 * body or any exception reposts the current page, with one budget of three retries shared across
 * all pages.
 */
package unnamed;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncPubMsgTask implements Runnable {

    private PubMgr context = null;
    private long uid = 0;
    private short appId = 0;
    private int deviceType = 0;
    private int osType = 0;
    /**
     * Advanced from the response's next value; run passes this field, so a reposted run asks for
     * the following page.
     */
    private int nextCursor = 0;
    /**
     * Sent unchanged on every page.
     */
    private int lastMsgTime = 0;
    private String cookie = null;
    private int retryCount = 0;
    private int[] retryDelays = {1 * 1000, 3 * 1000, 5 * 1000};

    public SyncPubMsgTask(PubMgr context, long uid, short appId, int deviceType, int osType, int nextCursor, int lastMsgTime, String cookie) {
        this.context = context;
        this.uid = uid;
        this.appId = appId;
        this.deviceType = deviceType;
        this.osType = osType;
        this.nextCursor = nextCursor;
        this.lastMsgTime = lastMsgTime;
        this.cookie = cookie;
    }

    @Override
    public void run() {
        // Reading the fields here, rather than values captured earlier, is what lets a reposted
        // run see the advanced cursor.
        pullSyncMsgs(uid, appId, deviceType, osType, nextCursor, lastMsgTime);
    }

    private void pullSyncMsgs(long uid, short appId, int deviceType, int osType, int nextCursor, int lastMsgTime) {
        String pullSyncUrl = PubApiUrl.getUrl(context.getClient().getHub().getEnvType(), 7);
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("u", uid);
            jsonRequest.put("ai", appId);
            jsonRequest.put("dt", deviceType);
            jsonRequest.put("od", osType);
            // os carries the cursor.
            jsonRequest.put("os", nextCursor);
            jsonRequest.put("lm", lastMsgTime);
            jsonRequest.put("svid", 410);
            PubLog.info("SyncPubMsgTask.run, url=" + pullSyncUrl + ", json=" + jsonRequest.toString() + ", uid=" + uid);

            FluentHttpRequest.setDebug(true);
            String result = FluentHttpRequest.post(pullSyncUrl).connectTimeout(5000).readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(uid))
                    .header("ck", cookie)
                    .header("ai", Short.toString(appId))
                    .header("dt", deviceType)
                    .send(jsonRequest.toString()).body();
            if (result != null) {
                PubLog.info("SyncPubMsgTask.run, result=" + result);

                JsonWrapper jwSyncData = new JsonWrapper(result);

                int rc = jwSyncData.getInt("rescode");
                if (rc == 0) {
                    JsonWrapper wrapper = jwSyncData.getObject("data");
                    JSONArray encodeBCMsgArray = wrapper.getArray("res");
                    // An empty or absent res array ends paging even if next is set, because next
                    // is only read inside this branch.
                    if (encodeBCMsgArray != null && encodeBCMsgArray.length() != 0) {
                        for (int i = 0; i < encodeBCMsgArray.length(); i++) {
                            byte[] decodeSyncData = Base64.decode(encodeBCMsgArray.getString(i), Base64.DEFAULT);
                            PMsgHistoryRes bcMsgs = new PMsgHistoryRes();
                            bcMsgs.unmarshall(decodeSyncData);

                            dispatchSyncMsgs(bcMsgs.getMsgs());
                        }

                        // For example, next 40 sets nextCursor to 40 and the next run sends os=40;
                        // next 0 or less stops paging.
                        int next = wrapper.getInt("next");
                        if (next > 0) {
                            PubLog.info("SyncPubMsgTask.run, next > 0, next=" + next);

                            this.nextCursor = next;
                            // more messages remain, request the next page
                            TaskScheduler.getInstance().postDelayed(this, 2000);
                        }
                    }
                }
            } else if (retryCount < 3) {
                // retryCount is never reset, so the whole sync gets three retries in total, not
                // three per page; the delays go 1000, 3000, then 5000 ms.
                TaskScheduler.getInstance().postDelayed(this, retryDelay(retryCount));
                retryCount++;
            }
        } catch (Exception e) {
            PubLog.debug("SyncPubMsgTask.run, e=" + e.getMessage());
            // An exception mid-page, for example while dispatching, retries with the cursor
            // unchanged. Entries already dispatched from this page are then dispatched again.
            if (retryCount < 3) {
                TaskScheduler.getInstance().postDelayed(this, retryDelay(retryCount));
                retryCount++;
            }
        }
    }

    private void dispatchSyncMsgs(byte[][] msgs) {
        if (msgs != null) {
            ArrayList<PubMsgInfo> storeMsgs = new ArrayList<PubMsgInfo>();
            for (int i = 0; i < msgs.length; i++) {
                final byte[] msg = msgs[i];
                // Null or empty entries are skipped so that one bad entry does not end the batch;
                // the header reads below need at least 10 bytes.
                if (msg == null || msg.length == 0) {
                    PubLog.debug("SyncPubMsgTask.parseSyncMsgs, some thing wrong in server");
                    continue;
                }

                ByteBuffer bb = ByteBuffer.wrap(msg);
                // Header layout: a 4-byte length, 4-byte type and 2-byte version, big-endian by
                // ByteBuffer default; the version is passed on to the decoders.
                bb.getInt();   // length
                int type = bb.getInt();
                short version = bb.getShort();
                switch (type) {
                    case 26869761: {
                        PPubMsg pt = new PPubMsg();
                        // unmarshall takes the whole buffer, header included.
                        pt.unmarshall(msg);
                        PubMsgInfo message = MessageCodec.readPubMessage(pt, version, uid);
                        // The value is 4095, matching the flag PullPubBroadcastMsgTask sets.
                        message.flag = (1 << 12) - 1;  // lower 12 bits set
                        storeMsgs.add(message);
                    }
                    break;
                    case 26869777: {
                        PPubKFMsg pt = new PPubKFMsg();
                        pt.unmarshall(msg);
                        PubMsgInfo message = MessageCodec.readPubKFMessage(pt, version, uid);
                        message.flag = (1 << 12) - 1;
                        storeMsgs.add(message);
                    }
                    break;
                    // Other packet types are dropped silently.
                    default:
                        break;
                }
            }

            if (!storeMsgs.isEmpty()) {
                // These go to the session manager, whereas PullPubBroadcastMsgTask stores through the
                // pub sync.
                context.getSessionMgrHistory().store(storeMsgs);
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
