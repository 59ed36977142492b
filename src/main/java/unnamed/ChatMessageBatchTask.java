package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores a batch of one-to-one messages in the MsgStore, chat by chat (slId and peerAppid);
 * a chat not yet cached is loaded first so its messages join the cache. The order within a chat
 * is kept. The session and notify flag name who asked: offline pulls pass their session and true,
 * history pages neither.
 */
public class ChatMessageBatchTask implements Runnable {
    private final ArrayList<MsgInfo> msgs;
    private final ImClient session;
    private final boolean notify;

    public ChatMessageBatchTask(ArrayList<MsgInfo> msgs, ImClient session, boolean notify) {
        // a copy, so the caller may keep changing its list
        this.msgs = new ArrayList<MsgInfo>(msgs);
        this.session = session;
        this.notify = notify;
    }

    @Override
    public void run() {
        MsgStore store = ImDBService.getInstance().getMsgStore();
        if (msgs.isEmpty() || store == null) {
            return;
        }
        ImLog.debug("ChatMessageBatchTask.run, len=" + msgs.size() + ", notify=" + notify
                + ", session=" + (session != null));
        Map<String, ArrayList<MsgInfo>> chats = new LinkedHashMap<String, ArrayList<MsgInfo>>();
        for (MsgInfo msg : msgs) {
            String key = MessageConverter.buildKey(msg.slId, msg.peerAppid);
            ArrayList<MsgInfo> rows = chats.get(key);
            if (rows == null) {
                rows = new ArrayList<MsgInfo>();
                chats.put(key, rows);
            }
            rows.add(msg);
        }
        for (ArrayList<MsgInfo> rows : chats.values()) {
            MsgInfo first = rows.get(0);
            if (!store.hasCache(first.slId, first.peerAppid)) {
                store.loadMsgs(first.peerAppid, first.slId, 0L);
            }
            store.addMsgs(first.peerAppid, first.slId, rows);
        }
    }
}
