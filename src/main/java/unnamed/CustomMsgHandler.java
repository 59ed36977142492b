package unnamed;

/**
 * Handles template messages of msgtype 13. Every send is a single push with no file.
 */
public class CustomMsgHandler 
implements VideoMsgListener{
	private ImManager controller = null;
	
	public CustomMsgHandler(ImManager c) {
		controller = c;
	}
	
	@Override
	public int send(MessageContent msg) {
		// The rate check runs before anything is built, so a call rejected with 4 leaves no
		// message behind.
		long now = System.currentTimeMillis();
		// sending too often
		if(controller.isNearLastStamp(now))
			return 4;
		
		ChatMessage chatMsg = buildMessage((ArticleProto)msg.body);
		if (!msg.isGroup) {
			// A peer app id of 0 is replaced by our own port. Group messages carry no peer app id.
			if(msg.peerAppId == 0)
				msg.peerAppId = AppInfo.getInstance().getPort();
			chatMsg.peerAppid = msg.peerAppId;
			chatMsg.category = 1;
		} else {
			chatMsg.category = 2;
		}
		// recver and slId both take chatId for peers and groups alike.
		chatMsg.slId = chatMsg.recver = msg.chatId;
		chatMsg.extension = msg.extension;
		pushToServer(chatMsg);
		return 0;
	}

	@Override
	public int resend(ChatMessage msg) {
		msg.sstamp = controller.getSStamp(System.currentTimeMillis());
		pushToServer(msg);
		return 0;
	}

	@Override
	public void onRecvMessage(ChatMessage msg) {
		// Repeats are matched by uuid, with status 1 from the profile store here and status 2 from
		// the friend store for groups.
		if(MsgStoreManager.getInstance().getProfileStore().getByUuid(msg.msgUuid) != null) {
			controller.updateMsgStatus(1, msg.msgId);
			Logger3.debug("CustomMsgHandler.onRecvMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
			return;
		}
		
		msg.fileStatus = 14;
		msg.flag = -1;
		VideoSendTask task = new VideoSendTask(this, msg);
		ScheduleTimer.getInstance().post(task);
		controller.saveMsg(msg);
		controller.storeContent(MessageFactory.toContent(msg));
	}

	@Override
	public void onRecvGroupMessage(ChatMessage msg) {
		if(MsgStoreManager.getInstance().getFriendStore().getByUuid(msg.msgUuid) != null) {
			controller.updateMsgStatus(2, msg.msgId);
			Logger3.debug("CustomMsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
			return;
		}
		
		msg.fileStatus = 14;
		msg.flag = -1;
		VideoRecvTask task = new VideoRecvTask(this, msg);
		ScheduleTimer.getInstance().post(task);
		controller.saveMsg(msg);
		controller.storeContent(MessageFactory.toContent(msg));
	}

	@Override
	public void onStatus(int status, long msgid) {
		controller.updateMsgStatus(status, msgid);
	}
	
	/**
	 * The message is queued and saved before sending. The body takes templateName, contentTitle
	 * and link from content_reserve1..3, linkName from reserve_string1 and the text from content.
	 */
	private void pushToServer(ChatMessage msg) {
		msg.msgStatus = 3;
		msg.fileStatus = 4;
		msg.flag = -1;
		
		if (msg.category == 1) {
			VideoSendTask task = new VideoSendTask(controller, msg, true);
			ScheduleTimer.getInstance().post(task);
		} else {
			VideoRecvTask task = new VideoRecvTask(controller, msg, true);
			ScheduleTimer.getInstance().post(task);
		}
		
		controller.saveMsg(msg);
		
		MultiBody body = new MultiBody();
		body.setAppId(AppInfo.getInstance().getPort());
		body.templateName = msg.content_reserve1;
		body.contentTitle = msg.content_reserve2;
		body.link = msg.content_reserve3;
		body.content = msg.content;
		body.linkName = msg.reserve_string1;
		
		byte[] data = body.marshall();
		
		ConversationSummary summary = MessageFactory.toSummary(msg);
		
		if (msg.category == 1) {
			ServerSendTask task = new ServerSendTask(controller, summary, data);
			ScheduleTimer.getInstance().post(task);
		} else {
			ServerSendAltTask task = new ServerSendAltTask(controller, summary, data);
			ScheduleTimer.getInstance().post(task);
		}
	}

	private ChatMessage buildMessage(ArticleProto item) {
		ChatMessage msg = new ChatMessage();
		msg.msgtype = 13;
		msg.sender = AppInfo.getInstance().getUid();
		msg.sstamp = controller.getSStamp(System.currentTimeMillis());
		msg.fromName = AppInfo.getInstance().getSessionId();
		msg.msgUuid = controller.newMsgUuid();
		msg.dir = 0;
		msg.content = item.content;
		msg.content_reserve1 = item.templateName;
		msg.content_reserve2 = item.contentTitle;
		msg.content_reserve3 = item.link;
		msg.reserve_string1 = item.linkName;
		return msg;
	}
}
