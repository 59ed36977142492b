package unnamed;

/**
 * Asks the server for the public-account chat messages the device lacks: runs the chat sync
 * (SyncPubMsgTask, from its first page) for the account on the public account's app id, from the
 * given message stamp on (in ms; the sync takes seconds).
 */
public class PubSyncRequestTask implements Runnable {
    private final PubMgr context;
    private final short pubAppId;
    private final long pubUid;
    private final long msgStamp;

    public PubSyncRequestTask(PubMgr context, short pubAppId, long pubUid, long msgStamp) {
        this.context = context;
        this.pubAppId = pubAppId;
        this.pubUid = pubUid;
        this.msgStamp = msgStamp;
    }

    @Override
    public void run() {
        PubLog.info("PubSyncRequestTask.run, pubUid=" + pubUid + ", stamp=" + msgStamp);
        new SyncPubMsgTask(context, context.getPubUid(), pubAppId, 1, 0, 0, (int) (msgStamp / 1000),
                LoginSession.getInstance().getToken()).run();
    }
}
