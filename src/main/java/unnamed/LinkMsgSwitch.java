/*
 * Sends, resends and receives link messages. A send builds a record from the link body and copies
 * the routing fields from the PubMessage. sendPacket then marks the record as sending, posts a
 * SingleMsgTask, saves it and posts a SendPacketTask carrying the marshalled PPubLinkInfo. A
 * received message whose uuid is already in the message table is treated as a duplicate; any other
 * is stored and queued as pending.
 */
package unnamed;

/**
 * Handles msgType 6 messages built from a PubLinkBody. The icon, title, url and text sit in
 * msgInfo fields and are packed into a PPubLinkInfo payload.
 */
public class LinkMsgSwitch implements PubMessageHandler {
	private PubMgr messageService = null;
	
	public LinkMsgSwitch(PubMgr messageService) {
		this.messageService = messageService;
	}
	
	@Override
	public int sendMessage(PubMessage pubMessage) {
		return sendLinkMessage(pubMessage);
	}

	@Override
	public int resendMessage(PubMsgInfo msgInfo) {
		// Resend renews only the stamp and reuses the stored record's content fields, so the
		// payload matches the first send.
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
		// A stored uuid means the message was seen before, so it is acknowledged and logged but
		// not saved or queued again.
		if (msgTableItem != null) {
			messageService.ackMsg(msgInfo.msgId, msgInfo.sender, msgInfo.category);
			PubLog.info("LinkMsgHandler.onRecvMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);
		} else {
			msgInfo.fileStatus = 14;
			msgInfo.flag = 4095;
			SingleMsgTask task = new SingleMsgTask(this, msgInfo);
			PubWorker.getInstance().post(task);
			messageService.saveMsgToDb(msgInfo);
			messageService.addPendingMsg(MessageCodec.toOutMessage(msgInfo));
		}
	}
	
	public int sendLinkMessage(PubMessage pubMessage) {
		long timeMarker = System.currentTimeMillis();
		// Returns 4 without building anything when isNearServerTime is true for now. Otherwise the
		// time is passed to setLastServerTime only after the packet has been queued.
		if (!this.messageService.isNearServerTime(timeMarker)) {
			// content must be a PubLinkBody, or the cast throws ClassCastException.
			PubMsgInfo msgInfo = buildMessage((PubLinkBody)pubMessage.body);
			msgInfo.pubUid = pubMessage.pubUid;
			msgInfo.peerUid = pubMessage.peerUid;
			msgInfo.category = pubMessage.category;
			msgInfo.extension = pubMessage.extension;
			sendPacket(msgInfo);
			this.messageService.setLastServerTime(timeMarker);
			return 0;
		} 
		return 4;
	}
	
	private void sendPacket(PubMsgInfo msgInfo) {
		// The status fields are set before the task is posted and the database save runs, so both
		// see the sending state.
		msgInfo.msgStatus = 3;
		msgInfo.fileStatus = 4;
		msgInfo.flag = 4095;
		SingleMsgTask task = new SingleMsgTask(this.messageService, msgInfo, true);
		PubWorker.getInstance().post(task);
		this.messageService.saveMsgToDb(msgInfo);
		
		PPubLinkInfo link = new PPubLinkInfo();
		link.setAppId(LoginSession.getInstance().getPort());
		// This mirrors buildMessage: contentReserve1 holds the title, content the icon,
		// contentReserve3 the text and contentReserve2 the url.
		link.title = msgInfo.contentReserve1;
		link.image = msgInfo.content;
		link.content = msgInfo.contentReserve3;
		link.link = msgInfo.contentReserve2;
		byte[] data = link.marshall();
		PubInfo pubInfo = MessageCodec.toStatusSummary(msgInfo);
		SendPacketTask packetTask = new SendPacketTask(this.messageService, pubInfo, data);
		PubWorker.getInstance().post(packetTask);
	}
	
	private PubMsgInfo buildMessage(PubLinkBody pubTextInfo) {
		PubMsgInfo msgInfo = new PubMsgInfo();
		msgInfo.msgType = 6;
		msgInfo.sender = this.messageService.getPubUid();
		
		msgInfo.sstamp = this.messageService.getSStamp(System.currentTimeMillis());
		msgInfo.fromName = LoginSession.getInstance().getSessionId();
		msgInfo.msgUuid = this.messageService.genUuid();
		msgInfo.dir = 0;
		msgInfo.content = pubTextInfo.icon;
		msgInfo.contentReserve1 = pubTextInfo.title;
		msgInfo.contentReserve2 = pubTextInfo.url;
		msgInfo.contentReserve3 = pubTextInfo.text;
		return msgInfo;
	}
}
