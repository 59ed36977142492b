package unnamed;

/**
 * Saves one public-account message: a message already stored (same uuid) is updated, a new one
 * added.
 */
public class SavePubMsgTask implements Runnable {
    private final PubMgr manager;
    private final PubMsgInfo msgInfo;

    public SavePubMsgTask(PubMgr manager, PubMsgInfo msgInfo) {
        this.manager = manager;
        this.msgInfo = msgInfo;
    }

    @Override
    public void run() {
        PubMsgTable store = PubDBService.getInstance().getMsgDao();
        if (store == null || msgInfo == null) {
            return;
        }
        if (store.getMsg(msgInfo.msgUuid) != null) {
            store.updateMsg(msgInfo);
        } else {
            store.addMsg(msgInfo);
        }
        PubLog.debug("SavePubMsgTask.run, uuid=" + msgInfo.msgUuid + ", pubUid=" + manager.getPubUid());
    }
}
