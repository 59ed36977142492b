/*
 * Takes the messages queued on an ImClient and saves them as conversations.
 */
package unnamed;

import java.util.ArrayList;

class PendingMsgFlushTask implements Runnable {
    private ArrayList<IMMessage> pending;
    final ImClient owner;

    PendingMsgFlushTask(ImClient imManager) {
        this.owner = imManager;
    }

    @Override
    public void run() {
        // The list is swapped for a fresh one under the client's lock. New messages then queue
        // into the new list while the taken batch is saved outside the lock.
        synchronized (owner.syncLock) {
            this.pending = owner.pendingMsgs;
            owner.pendingMsgs = new ArrayList<>();
        }
        if (this.pending != null && !this.pending.isEmpty()) {
            new SaveConversationsTask(this.owner, this.pending).run();
        }
    }
}
