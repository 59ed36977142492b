package unnamed;

import java.util.ArrayList;

/**
 * Stores a batch of new public-account messages in the message table. Posted to the IM EventBus,
 * which runs it on its own thread. With an owner and ack set (the offline pull), the batch's
 * messages are acknowledged to the server once they are stored, as the already stored duplicates
 * were before.
 */
public class AddPubMsgsTask implements Runnable {
    private final ArrayList<PubMsgInfo> msgs;
    private final PubMgr owner;
    private final boolean ack;

    public AddPubMsgsTask(ArrayList<PubMsgInfo> msgs, PubMgr owner, boolean ack) {
        this.msgs = new ArrayList<PubMsgInfo>(msgs);
        this.owner = owner;
        this.ack = ack;
    }

    @Override
    public void run() {
        PubMsgTable table = PubDBService.getInstance().getMsgDao();
        // addMsgs answers 2 when the table could not be written (database closed).
        if (table == null || table.addMsgs(msgs) == 2) {
            PubLog.info("AddPubMsgsTask.run, messages not stored, len=" + msgs.size());
            return;
        }
        if (ack && owner != null && !msgs.isEmpty()) {
            ArrayList<Long> msgIds = new ArrayList<Long>();
            for (PubMsgInfo msg : msgs) {
                msgIds.add(msg.msgId);
            }
            owner.ackPubMsgs(msgIds, false);
        }
    }
}
