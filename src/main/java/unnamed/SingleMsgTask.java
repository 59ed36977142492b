package unnamed;

/**
 * Stores one public-account message in the message table. Built with the handler of its type, a
 * received message stored anew is then acknowledged to the server; built with the manager and
 * notify, the stored message is also handed to the listeners.
 */
public class SingleMsgTask implements Runnable {
    private final PubMsgInfo msgInfo;
    private PubMessageHandler handler = null;
    private PubMgr manager = null;
    private boolean notify = false;

    public SingleMsgTask(PubMsgInfo msgInfo) {
        this.msgInfo = msgInfo;
    }

    public SingleMsgTask(PubMessageHandler handler, PubMsgInfo msgInfo) {
        this.msgInfo = msgInfo;
        this.handler = handler;
    }

    public SingleMsgTask(PubMgr manager, PubMsgInfo msgInfo, boolean notify) {
        this.msgInfo = msgInfo;
        this.manager = manager;
        this.notify = notify;
    }

    @Override
    public void run() {
        PubMsgTable store = PubDBService.getInstance().getMsgDao();
        if (store == null) {
            return;
        }
        int result = store.addMsg(msgInfo);
        if (handler != null && result == 1) {
            handler.ackMessage(msgInfo.msgId, msgInfo.sender, msgInfo.category);
        }
        if (notify && manager != null) {
            manager.addPendingMsg(MessageCodec.toOutMessage(msgInfo));
        }
    }
}
