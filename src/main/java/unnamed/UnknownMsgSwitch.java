/*
 * Takes messages of types with no dedicated handler. Sending and resending do nothing and return
 * 0. Received messages are deduplicated by uuid, stored and queued as pending, the same way the
 * other handlers do it.
 */
package unnamed;

public class UnknownMsgSwitch implements PubMessageHandler {
	private PubMgr messageService = null;
	
	public UnknownMsgSwitch(PubMgr messageService) {
		this.messageService = messageService;
	}
	
	@Override
	public int sendMessage(PubMessage pubMessage) {
		return 0;
	}

	@Override
	public int resendMessage(PubMsgInfo msgInfo) {
		return 0;
	}

	@Override
	public void ackMessage(long msgId, long fromUid, int sessionType) {
		messageService.ackMsg(msgId, fromUid, sessionType);
	}

	@Override
	public void onRecvMessage(PubMsgInfo msgInfo) {
		PubMsgTable messageStore = PubDBService.getInstance().getMsgDao();
		PubMsgInfo msgTableItem = messageStore.getMsg(msgInfo.msgUuid);
		if (msgTableItem != null) {
			messageService.ackMsg(msgInfo.msgId, msgInfo.sender, msgInfo.category);
			PubLog.info("UnKnownMsgHandler.onRecvMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);
		} else {
			msgInfo.fileStatus = 14;
			msgInfo.flag = 4095;
			SingleMsgTask task = new SingleMsgTask(this, msgInfo);
			// This handler posts its receive task to ProtoWorker rather than to PubWorker.
			ProtoWorker.getInstance().post(task);
			messageService.saveMsgToDb(msgInfo);
			messageService.addPendingMsg(MessageCodec.toOutMessage(msgInfo));
		}
	}

}
