/*
 * On run, delivers a batch of messages with a type code to the client's message listener. The list
 * is copied at construction, and a null list becomes an empty one.
 */
package unnamed;

import java.util.ArrayList;

public class MsgBatchSendTask implements Runnable{
	private PubMgr messageService = null;
	private ArrayList<PubMessage> messages = null;
	private int type = 0;

	public MsgBatchSendTask(PubMgr messageService, int type, ArrayList<PubMessage> pubmessages) {
		this.messageService = messageService;
		if (pubmessages != null) {
			this.messages = new ArrayList<PubMessage>(pubmessages);
		} else {
			this.messages = new ArrayList<PubMessage>();
		}
		this.type = type;
	}

	@Override
	public void run() {
		messageService.getClient().getMsgListener().onMessagesSent(type, messages);
	}
}
