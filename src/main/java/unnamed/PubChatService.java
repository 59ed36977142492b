package unnamed;

/**
 * Tracks the public-account chat that is open on screen, so that its messages count as read at
 * once and its downloads go first.
 */
public class PubChatService {
    private static PubChatService instance = null;

    private PubMgr listener = null;
    private long pubUid = 0;
    private long peerUid = 0;

    public static synchronized PubChatService getInstance() {
        if (instance == null) {
            instance = new PubChatService();
        }
        return instance;
    }

    public static synchronized void releaseInstance() {
        instance = null;
    }

    public synchronized void setListener(PubMgr listener) {
        this.listener = listener;
    }

    public synchronized void joinChat(long pubUid, long peerUid) {
        this.pubUid = pubUid;
        this.peerUid = peerUid;
    }

    /**
     * Only the chat that is open is closed.
     */
    public synchronized void leaveChat(long pubUid, long peerUid) {
        if (isInChat(pubUid, peerUid)) {
            this.pubUid = 0;
            this.peerUid = 0;
        }
    }

    public synchronized boolean isInChat(long pubUid, long peerUid) {
        return this.pubUid != 0 && this.pubUid == pubUid && this.peerUid == peerUid;
    }

    /**
     * Queues the read state of the open chat for the next sync.
     */
    public synchronized void syncCurrentChat() {
        if (listener != null && pubUid != 0) {
            listener.addSyncReadItem(pubUid, peerUid);
        }
    }
}
