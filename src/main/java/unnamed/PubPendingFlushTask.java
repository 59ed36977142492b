/*
 * Drains the owner's queued outgoing messages and sends them as one batch, on the calling thread.
 */
package unnamed;

import java.util.ArrayList;

class PubPendingFlushTask implements Runnable {

	PubPendingFlushTask(PubMgr owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Swapping in a fresh list under the lock lets producers keep queuing during the send, and
		// each message is taken only once.
		synchronized (owner.pendingLock) {
			pendingItems = owner.pendingMsgs;
			owner.pendingMsgs = new ArrayList<PubMessage>();
		}

		if( pendingItems == null || pendingItems.isEmpty() ) {
			return;
		}

		MsgListSendTask task = new MsgListSendTask(owner, pendingItems);

		task.run();
	}

	final PubMgr owner;
	private ArrayList<PubMessage> pendingItems;

}
