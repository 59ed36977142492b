/*
 * Sends and receives custom messages of type 13. send checks the throttle itself, builds the
 * MsgInfo and sets the target. pushToServer then posts the local record, updates recent chats and
 * posts a PimCustomInfo built from the stored fields. resend takes a new stamp and pushes the same
 * way. Received messages are matched by uuid to drop repeats and are stored with fileStatus 14.
 */
package unnamed;

public class CustomMsgHandler 
implements MessageHandler{
	/**
	 * Shared client used for stamps, the throttle, uuids and acks. It is dereferenced without
	 * checks.
	 */
	private ImClient controller = null;
	
	public CustomMsgHandler(ImClient c) {
		controller = c;
	}
	
	@Override
	public int send(IMMessage msg) {
		long now = System.currentTimeMillis();
		// sending too often
		if(controller.isNearLastStamp(now))
			return 4;
		
		// The body is cast to ImCustomInfo before the group check, so a wrong body type throws for
		// both chat kinds.
		MsgInfo chatMsg = buildMessage((ImCustomInfo)msg.body);
		if (!msg.isGroup) {
			if(msg.peerAppId == 0)
				msg.peerAppId = LoginSession.getInstance().getPort();
			chatMsg.peerAppid = msg.peerAppId;
			chatMsg.category = 1;
		} else {
			chatMsg.category = 2;
		}
		// recver and slId both get chatId. peerAppid is set only for one-to-one chats, where a
		// value of 0 first becomes our own port.
		chatMsg.slId = chatMsg.recver = msg.chatId;
		chatMsg.extension = msg.extension;
		pushToServer(chatMsg);
		return 0;
	}

	@Override
	public int resend(MsgInfo msg) {
		// resend does no throttle check. It only takes a new stamp and pushes the stored fields
		// again.
		msg.sstamp = controller.getSStamp(System.currentTimeMillis());
		pushToServer(msg);
		return 0;
	}

	@Override
	public void onRecvMessage(MsgInfo msg) {
		// Repeats are matched by uuid, with status 1 from the MsgStore here and status 2 from
		// the GroupMsgCache for groups.
		if(ImDBService.getInstance().getMsgStore().getMsgByUuid(msg.msgUuid) != null) {
			controller.ackOne(1, msg.msgId);
			ImLog.debug("CustomMsgHandler.onRecvMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
			return;
		}
		
		// fileStatus 14 and flag -1 are set before the record is posted.
		msg.fileStatus = 14;
		msg.flag = -1;
		SendC2CMsgTask task = new SendC2CMsgTask(this, msg);
		ProtoWorker.getInstance().post(task);
		controller.updateRecentInfo(msg);
		controller.addPendingMsg(MessageConverter.toContent(msg));
	}

	@Override
	public void onRecvGroupMessage(MsgInfo msg) {
		if(ImDBService.getInstance().getGroupMsgCache().getMsgByUuid(msg.msgUuid) != null) {
			controller.ackOne(2, msg.msgId);
			ImLog.debug("CustomMsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
			return;
		}
		
		msg.fileStatus = 14;
		msg.flag = -1;
		SendGroupMsgTask task = new SendGroupMsgTask(this, msg);
		ProtoWorker.getInstance().post(task);
		controller.updateRecentInfo(msg);
		controller.addPendingMsg(MessageConverter.toContent(msg));
	}

	@Override
	public void onStatus(int status, long msgid) {
		controller.ackOne(status, msgid);
	}
	
	private void pushToServer(MsgInfo msg) {
		msg.msgStatus = 3;
		msg.fileStatus = 4;
		msg.flag = -1;
		
		if (msg.category == 1) {
			SendC2CMsgTask task = new SendC2CMsgTask(controller, msg, true);
			ProtoWorker.getInstance().post(task);
		} else {
			SendGroupMsgTask task = new SendGroupMsgTask(controller, msg, true);
			ProtoWorker.getInstance().post(task);
		}
		
		controller.updateRecentInfo(msg);
		
		// Body fields come from the slots buildMessage used: name goes out as content, md5 as
		// templateName, size as contentTitle, url as link and mime as linkName.
		PimCustomInfo body = new PimCustomInfo();
		body.setAppId(LoginSession.getInstance().getPort());
		body.templateName = msg.content_reserve1;
		body.contentTitle = msg.content_reserve2;
		body.link = msg.content_reserve3;
		body.content = msg.content;
		body.linkName = msg.reserve_string1;
		
		byte[] data = body.marshall();
		
		MsgSummary summary = MessageConverter.toSummary(msg);
		
		// Category 1 goes through SendDataTask and any other category through DispatchDataTask.
		if (msg.category == 1) {
			SendDataTask task = new SendDataTask(controller, summary, data);
			ProtoWorker.getInstance().post(task);
		} else {
			DispatchDataTask task = new DispatchDataTask(controller, summary, data);
			ProtoWorker.getInstance().post(task);
		}
	}

	/**
	 * sender is read from LoginSession's uid, and the uuid comes from the controller.
	 */
	private MsgInfo buildMessage(ImCustomInfo item) {
		MsgInfo msg = new MsgInfo();
		msg.msgtype = 13;
		msg.sender = LoginSession.getInstance().getUid();
		msg.sstamp = controller.getSStamp(System.currentTimeMillis());
		msg.fromName = LoginSession.getInstance().getSessionId();
		msg.msgUuid = controller.newMsgUuid();
		msg.dir = 0;
		msg.content = item.name;
		msg.content_reserve1 = item.md5;
		msg.content_reserve2 = item.size;
		msg.content_reserve3 = item.url;
		msg.reserve_string1 = item.mime;
		return msg;
	}
}
