/*
 * Sends, resends and receives multi-link messages. A send builds a record from the CodeText and
 * copies the category, uids and extension from the PubMessage. sendPacket then marks it as
 * sending, posts a SingleMsgTask, saves it and posts a SendPacketTask with the marshalled
 * PPubMultiLinkInfo. On receipt, a uuid already in the message table marks a duplicate, which is
 * only acknowledged.
 */
package unnamed;

/**
 * Handles msgType 7 messages built from a CodeText. The text and code are packed into a
 * PPubMultiLinkInfo payload.
 */
public class MultiLinkMsgSwitch implements PubMessageHandler {
	private PubMgr messageService = null;
	
	public MultiLinkMsgSwitch(PubMgr messageService) {
		this.messageService = messageService;
	}
	
	@Override
	public int sendMessage(PubMessage pubMessage) {
		return sendMultiLinkMessage(pubMessage);
	}

	@Override
	public int resendMessage(PubMsgInfo msgInfo) {
		// Only the stamp is renewed; the text and code come back from the stored record.
		msgInfo.sstamp = messageService.getSStamp(System.currentTimeMillis());
		sendPacket(msgInfo);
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
			PubLog.info("MultiLinkMsgSwitch.onRecvMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);
		} else {
			// A new message gets file status 14 and flag 4095, and is then handed to a
			// SingleMsgTask, saved and added to the pending list.
			msgInfo.fileStatus = 14;
			msgInfo.flag = 4095;
			SingleMsgTask task = new SingleMsgTask(this, msgInfo);
			PubWorker.getInstance().post(task);
			messageService.saveMsgToDb(msgInfo);
			messageService.addPendingMsg(MessageCodec.toOutMessage(msgInfo));
		}
	}
	
	public int sendMultiLinkMessage(PubMessage pubMessage) {
		long nowTime = System.currentTimeMillis();
		int ret = 0;
		// When isNearServerTime is true this returns 4 and sends nothing. setLastServerTime runs
		// only after a packet has been queued.
		if (messageService.isNearServerTime(nowTime)) {
			ret = 4;
		} else {
			// The body must be a CodeText, or the cast throws ClassCastException.
			PubMsgInfo msgInfo = buildMessage((CodeText)pubMessage.body);
			msgInfo.category = pubMessage.category;
			msgInfo.pubUid = pubMessage.pubUid;
			msgInfo.peerUid = pubMessage.peerUid;
			msgInfo.extension = pubMessage.extension;
			sendPacket(msgInfo);
			messageService.setLastServerTime(nowTime);
		}
		return ret;
	}
	
	private PubMsgInfo buildMessage(CodeText codeText) {
		PubMsgInfo msgInfo = new PubMsgInfo();
		msgInfo.msgType = 7;
		msgInfo.sender = messageService.getPubUid();
		msgInfo.sstamp = messageService.getSStamp(System.currentTimeMillis());
		msgInfo.fromName = LoginSession.getInstance().getSessionId();
		msgInfo.msgUuid = messageService.genUuid();
		msgInfo.dir = 0;
		
		msgInfo.content = codeText.text;
		// The code is stored in reserve32_1, which sendPacket later reads back as the link count.
		msgInfo.reserve32_1 = codeText.code;
		return msgInfo;
	}
	
	private void sendPacket(PubMsgInfo msgInfo) {
		msgInfo.flag = 4095;
		msgInfo.msgStatus = 3;
		msgInfo.fileStatus = 4;
		SingleMsgTask task = new SingleMsgTask(this.messageService, msgInfo, true);
		PubWorker.getInstance().post(task);
		this.messageService.saveMsgToDb(msgInfo);
		
		PPubMultiLinkInfo multilink = new PPubMultiLinkInfo();
		multilink.setAppId(LoginSession.getInstance().getPort());
		// The cast keeps only the low 16 bits, so a code of 70000 is sent as 4464.
		multilink.num = (short)msgInfo.reserve32_1;
		multilink.links = msgInfo.content;
		byte[] data = multilink.marshall();
		PubInfo pubInfo = MessageCodec.toStatusSummary(msgInfo);
		SendPacketTask packetTask = new SendPacketTask(this.messageService, pubInfo, data);
		PubWorker.getInstance().post(packetTask);
	}
}
