package unnamed;

/**
 * Handles emoji messages of msgtype 11. A send is one push of name, category and type.
 */
public class EmotionMsgHandler 
implements VideoMsgListener{
	private ImManager controller = null;
	
	public EmotionMsgHandler(ImManager c) {
		controller = c;
	}
	
	@Override
	public int send(MessageContent msg) {
		int ret;
		if(!msg.isGroup) {
			if(msg.peerAppId == 0)
				msg.peerAppId = AppInfo.getInstance().getPort();
			ret = sendEmotion(msg.peerAppId, msg.chatId, msg.extension, (EmojiProto)msg.body);
		}
		else
			ret = sendEmotionToGroup(msg.chatId, msg.extension, (EmojiProto)msg.body);
		return ret;
	}

	/**
	 * Only restamps sstamp and pushes again, and always returns 0.
	 */
	@Override
	public int resend(ChatMessage msg) {
		msg.sstamp = controller.getSStamp(System.currentTimeMillis());
		pushToServer(msg);
		return 0;
	}

	@Override
	public void onRecvMessage(ChatMessage msg) {
		// A uuid already in the profile store only records status 1. Group repeats use the friend
		// store and status 2.
		if(MsgStoreManager.getInstance().getProfileStore().getByUuid(msg.msgUuid) != null) {
			controller.updateMsgStatus(1, msg.msgId);
			Logger3.debug("EmotionMsgHandler.onRecvMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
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
			Logger3.debug("EmotionMsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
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
	
    //发送表情
    public int sendEmotion(short peerAppid
    		, long target
    		, String ext
    		, EmojiProto emoji) {
    	long now = System.currentTimeMillis();
		int ret = 0;
		// sending too often
		if(controller.isNearLastStamp(now))
			return 4;
		
		ChatMessage msg = buildMessage(emoji);
		msg.recver = target;
		msg.slId = target;
		msg.peerAppid = peerAppid;
		msg.category = 1;
		msg.extension = ext;
		
		pushToServer(msg);
		// The stamp is set only after the push, so a call rejected with 4 leaves it unchanged.
		controller.setLastStamp(now);
		return ret;
    }
    
    public int sendEmotionToGroup(long groupId
    		, String ext
    		, EmojiProto emoji) {
    	long now = System.currentTimeMillis();
		int ret = 0;
		// sending too often
		if(controller.isNearLastStamp(now))
			return 4;
		
		ChatMessage msg = buildMessage(emoji);
		msg.recver = groupId;
		msg.slId = groupId;
		msg.category = 2;
		msg.extension = ext;
		
		pushToServer(msg);
		controller.setLastStamp(now);
		return ret;
    }
	
	/**
	 * The message is queued and saved before the body is marshalled and sent.
	 */
	private void pushToServer(ChatMessage msg) {
		msg.msgStatus = 3;
		msg.fileStatus = 4;
		msg.flag = -1;
				
		enqueueTask(msg, true);
		controller.saveMsg(msg);
		
		// The name comes from content, the category from content_reserve1 and the type from
		// content_reserve2, as filled in buildMessage.
		LinkBody emotion = new LinkBody();
		emotion.setAppId(AppInfo.getInstance().getPort());
		emotion.category = msg.content_reserve1;
		emotion.type = msg.content_reserve2;
		emotion.name = msg.content;

		pushBytes(msg, emotion.marshall());
	}

	private ChatMessage buildMessage(EmojiProto emoji) {
		ChatMessage msg = new ChatMessage();
		msg.msgtype = 11;
		msg.sender = controller.getMyUid();
		msg.sstamp = controller.getSStamp(System.currentTimeMillis());
		msg.fromName = AppInfo.getInstance().getSessionId();
		msg.msgUuid = controller.newMsgUuid();
		msg.dir = 0;
		msg.content = emoji.name;
		msg.content_reserve1 = emoji.category;
		msg.content_reserve2 = emoji.type;
		return msg;
	}
	
	/**
	 * Category 1 goes through ServerSendTask and any other category through ServerSendAltTask.
	 */
	private void pushBytes(ChatMessage msg, byte[] body) {
		ConversationSummary summary = MessageFactory.toSummary(msg);
		if (msg.category == 1) {
			ServerSendTask task = new ServerSendTask(controller, summary, body);
			ScheduleTimer.getInstance().post(task);
		} else {
			ServerSendAltTask task = new ServerSendAltTask(controller, summary, body);
			ScheduleTimer.getInstance().post(task);
		}
	}
	
	private void enqueueTask(ChatMessage msg, boolean flag) {
		if (msg.category == 1) {
			VideoSendTask task = new VideoSendTask(controller, msg, flag);
			ScheduleTimer.getInstance().post(task);
		} else {
			VideoRecvTask task = new VideoRecvTask(controller, msg, flag);
			ScheduleTimer.getInstance().post(task);
		}
	}

}
