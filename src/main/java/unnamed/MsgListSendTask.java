/*
 * Works like MsgBatchSendTask but without a type. run hands a copy of the given list, or an empty
 * list for null, to the listener's onMessagesSent.
 */
package unnamed;

import java.util.ArrayList;

public class MsgListSendTask implements Runnable {
	private PubMgr messageService = null;
	private ArrayList<PubMessage> messages = null;

	public MsgListSendTask(PubMgr messageService, ArrayList<PubMessage> pubmessages) {
		this.messageService = messageService;
		if (pubmessages != null) {
			this.messages = new ArrayList<PubMessage>(pubmessages);
		} else {
			this.messages = new ArrayList<PubMessage>();
		}
	}

	@Override
	public void run() {
		messageService.getClient().getMsgListener().onMessagesSent(messages);
	}
}
