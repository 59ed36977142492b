/*
 * Sends, resends and receives contact-card messages. sendVCardMessage builds a record from the
 * card body and copies the routing fields from the PubMessage. sendPacket then marks it as
 * sending, posts a SingleMsgTask, saves it and passes the marshalled VCardInfo to sendBytes.
 * sendBytes posts a SendPacketTask routed by the record's status summary. Receiving deduplicates
 * by uuid against the message table.
 */
package unnamed;

/**
 * Handles msgType 10 messages built from a PubVCardBody. sendPacket reads only the reserve fields
 * that buildMessage sets, so resends rebuild the same payload from the record.
 */
public class VCardMsgSwitch implements PubMessageHandler {
	private PubMgr messageService = null;
	
	public VCardMsgSwitch(PubMgr messageService) {
		this.messageService = messageService;
	}
	
	@Override
	public int sendMessage(PubMessage pubMessage) {
		return sendVCardMessage(pubMessage);
	}

	@Override
	public int resendMessage(PubMsgInfo msgInfo) {
		// Only the stamp changes on resend; the card fields are read back from the record.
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
		// An already stored uuid is acknowledged again and logged, with no save and no pending
		// entry.
		if (msgTableItem != null) {
			messageService.ackMsg(msgInfo.msgId, msgInfo.sender, msgInfo.category);
			PubLog.info("VCardMsgSwitch.onRecvMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);
		} else {
			msgInfo.fileStatus = 14;
			msgInfo.flag = 4095;
			SingleMsgTask task = new SingleMsgTask(this, msgInfo);
			PubWorker.getInstance().post(task);
			messageService.saveMsgToDb(msgInfo);
			messageService.addPendingMsg(MessageCodec.toOutMessage(msgInfo));
		}
	}
	
	public int sendVCardMessage(PubMessage pubMessage) {
		long nowTime = System.currentTimeMillis();
		int ret = 0;
		// Returns 4 and sends nothing while isNearServerTime is true. setLastServerTime runs only
		// after sendPacket.
		if (messageService.isNearServerTime(nowTime)) {
			ret = 4;
		} else {
			// content must be a PubVCardBody, or the cast throws ClassCastException.
			PubMsgInfo pubMsgInfo = buildMessage((PubVCardBody)pubMessage.body);
			pubMsgInfo.pubUid = pubMessage.pubUid;
			pubMsgInfo.peerUid = pubMessage.peerUid;
			pubMsgInfo.category = pubMessage.category;
			pubMsgInfo.extension = pubMessage.extension;
			sendPacket(pubMsgInfo);
			messageService.setLastServerTime(nowTime);
		}
		return ret;
	}
	
	private void sendPacket(PubMsgInfo msgInfo) {
		// The status fields are set before the task is posted and the record saved, so both see
		// the sending state.
		msgInfo.flag = 4095;
		msgInfo.msgStatus = 3;
		msgInfo.fileStatus = 4;
		SingleMsgTask task = new SingleMsgTask(messageService, msgInfo, true);
		PubWorker.getInstance().post(task);
		messageService.saveMsgToDb(msgInfo);
		
		VCardInfo vcard = new VCardInfo();
		vcard.uid = msgInfo.reserve64_1;
		vcard.name = msgInfo.contentReserve1;
		vcard.account = msgInfo.contentReserve2;
		// type and subtype are narrowed to short, which keeps the low 16 bits: 70000 becomes 4464.
		vcard.type = (short)msgInfo.reserve32_1;
		vcard.subtype = (short)msgInfo.reserve32_2;
		byte[] data = vcard.marshall();
		sendBytes(msgInfo, data);
	}
	
	private void sendBytes(PubMsgInfo msgInfo, byte[] data) {
		// toStatusSummary gives the route whose status SendPacketTask uses to choose the send
		// call.
		PubInfo pubInfo = MessageCodec.toStatusSummary(msgInfo);
		SendPacketTask packetTask = new SendPacketTask(this.messageService, pubInfo, data);
		PubWorker.getInstance().post(packetTask);
	}
	
	private PubMsgInfo buildMessage(PubVCardBody pubMediaInfo) {
		PubMsgInfo msgInfo = new PubMsgInfo();
		msgInfo.msgType = 10;
		// The sender here is the logged-in uid, not the service's pub uid that the other handlers
		// use.
		msgInfo.sender = LoginSession.getInstance().getUid();
		
		msgInfo.sstamp = this.messageService.getSStamp(System.currentTimeMillis());
		msgInfo.fromName = LoginSession.getInstance().getSessionId();
		msgInfo.msgUuid = this.messageService.genUuid();
		msgInfo.dir = 0;
		msgInfo.contentReserve1 = pubMediaInfo.name;
		msgInfo.contentReserve2 = pubMediaInfo.account;
		msgInfo.reserve64_1 = pubMediaInfo.uid;
		msgInfo.reserve32_1 = pubMediaInfo.type;
		msgInfo.reserve32_2 = pubMediaInfo.subtype;
		return msgInfo;
	}
}
