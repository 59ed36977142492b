package unnamed;

/**
 * Deletes one public-account message by its uuid.
 */
public class RemoveMsgTask implements Runnable {
    private final PubMgr manager;
    private final String msgUuid;

    public RemoveMsgTask(PubMgr manager, String msgUuid) {
        this.manager = manager;
        this.msgUuid = msgUuid;
    }

    @Override
    public void run() {
        PubMsgTable store = PubDBService.getInstance().getMsgDao();
        if (store != null) {
            store.removeMsgByUuid(msgUuid);
        }
        PubLog.debug("RemoveMsgTask.run, uuid=" + msgUuid + ", pubUid=" + manager.getPubUid());
    }
}
