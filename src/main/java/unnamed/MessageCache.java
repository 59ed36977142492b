package unnamed;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Public-account messages sent and not yet answered, keyed by msgUuid, with the marshalled packet
 * so they can go out again. kind 2 is a chat message (answered by onSendMsgRes), 1 a customer
 * service one (onSendMsgKFRes). check runs every 10 s (PubResendTask): an entry unanswered for
 * 10 s is sent again while logged in; after its third send it counts as failed (code 1000).
 */
public class MessageCache {
    private static final long RESEND_INTERVAL = 10000;
    private static final int MAX_SENDS = 3;
    /** LoginSDK state while logged in. */
    private static final int STATE_LOGGED_IN = 4;

    private static class Entry {
        String msgUuid;
        int msgType;
        long stamp;
        int kind;
        int sends;
        byte[] packet;
    }

    private final PubMgr pubManager;
    private final ConcurrentHashMap<String, Entry> entries = new ConcurrentHashMap<String, Entry>();

    public MessageCache(PubMgr pubManager) {
        this.pubManager = pubManager;
    }

    /**
     * A repeated uuid only counts one more send. The packet is copied.
     */
    public synchronized void addMessage(String msgUuid, int msgType, long stamp, byte[] packet, int kind) {
        if (msgUuid == null || packet == null) {
            return;
        }
        Entry entry = entries.get(msgUuid);
        if (entry != null) {
            entry.stamp = Math.max(entry.stamp, stamp);
            entry.sends++;
            return;
        }
        entry = new Entry();
        entry.msgUuid = msgUuid;
        entry.msgType = msgType;
        entry.stamp = stamp;
        entry.kind = kind;
        entry.sends = 1;
        entry.packet = Arrays.copyOf(packet, packet.length);
        entries.put(msgUuid, entry);
    }

    public synchronized void removeCache(String msgUuid) {
        if (msgUuid != null) {
            entries.remove(msgUuid);
        }
    }

    public synchronized void clearCaches() {
        entries.clear();
    }

    /**
     * After a login every pending message goes out again at once and starts a new count.
     */
    public void reset() {
        long now = System.currentTimeMillis();
        for (Entry entry : entries.values()) {
            synchronized (this) {
                entry.sends = 1;
                entry.stamp = now;
            }
            resend(entry);
        }
    }

    public void check() {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Entry> item : entries.entrySet()) {
            Entry entry = item.getValue();
            if (now < entry.stamp + RESEND_INTERVAL) {
                continue;
            }
            if (entry.sends >= MAX_SENDS) {
                PubLog.info("MessageCache.check, send failed, msgUuid=" + entry.msgUuid);
                if (entry.kind == 1) {
                    pubManager.onSendMsgKFRes(entry.msgUuid, 0L, 0L, 1000, (byte) 0);
                } else {
                    pubManager.onSendMsgRes(entry.msgUuid, 0L, 0L, 1000, (byte) 0);
                }
                removeCache(entry.msgUuid);
                continue;
            }
            if (pubManager.getClient().getHub().getState() != STATE_LOGGED_IN) {
                continue;
            }
            synchronized (this) {
                entry.sends++;
                entry.stamp = now;
            }
            resend(entry);
        }
    }

    private void resend(Entry entry) {
        PubLog.info("MessageCache.resend, msgUuid=" + entry.msgUuid + ", sends=" + entry.sends);
        pubManager.sendProto((short) 410, pubManager.getPubUid(), entry.packet);
    }
}
