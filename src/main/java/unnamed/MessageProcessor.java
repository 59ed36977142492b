package unnamed;

import java.util.ArrayList;

/**
 * The public-account messages that the user's other devices sent: after each login sendRequest
 * pulls them page by page (SyncPubMsgTask), and store keeps the new ones and brings their chats up
 * to date.
 */
public class MessageProcessor {
    private final PubMgr pubManager;

    public MessageProcessor(PubMgr pubManager) {
        this.pubManager = pubManager;
    }

    /**
     * Starts the sync for uid from the first page.
     */
    public void sendRequest(long uid) {
        short appId = pubManager.getClient().getHub().getPort();
        String cookie = LoginSession.getInstance().getToken();
        SyncPubMsgTask task = new SyncPubMsgTask(pubManager, uid, appId, 1, 0, 0, 0, cookie);
        TaskScheduler.getInstance().post(task);
    }

    /**
     * Messages already stored (same msgUuid) are dropped; the rest are stored and shown
     * (HistoryMsgHelper.onHistoryMsgs) and their chat list entries updated.
     */
    public void store(ArrayList<PubMsgInfo> msgs) {
        PubMsgTable table = PubDBService.getInstance().getMsgDao();
        if (table == null || msgs == null || msgs.isEmpty()) {
            return;
        }
        ArrayList<PubMsgInfo> fresh = new ArrayList<PubMsgInfo>();
        for (PubMsgInfo msg : msgs) {
            if (table.getMsg(msg.msgUuid) == null) {
                fresh.add(msg);
            }
        }
        if (fresh.isEmpty()) {
            return;
        }
        pubManager.getPubSync().onHistoryMsgs(fresh);
        pubManager.groupMsgByChat(fresh, false);
    }
}
