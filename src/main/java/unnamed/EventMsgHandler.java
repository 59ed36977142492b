package unnamed;

/**
 * Handles event messages of msgtype 12, which are kept only on this device.
 */
public class EventMsgHandler 
implements VideoMsgListener{
	private ImManager controller = null;
	
	public EventMsgHandler(ImManager c) {
		controller = c;
	}
	
	@Override
	public int send(MessageContent msg) {
		int ret;
		if(!msg.isGroup) {
			if(msg.peerAppId == 0)
				msg.peerAppId = AppInfo.getInstance().getPort();
			ret = sendEvent(msg.peerAppId, msg.chatId, msg.extension, (TipContent)msg.body);
		}
		else
			ret = sendEventToGroup(msg.chatId, msg.extension, (TipContent)msg.body);
		return ret;
	}

	/**
	 * Resend takes the same local-only path, so it restamps and saves again without sending
	 * anything.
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
			Logger3.debug("EventMsgHandler.onRecvMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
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
			Logger3.debug("EventMsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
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
	
    //发送事件
    public int sendEvent(short peerAppid
    		, long target
    		, String ext
    		, TipContent props) {
    	long now = System.currentTimeMillis();
		int ret = 0;
		// sending too often
		if(controller.isNearLastStamp(now))
			return 4;
		
		ChatMessage msg = buildMessage(props);
		msg.recver = target;
		msg.slId = target;
		msg.peerAppid = peerAppid;
		msg.category = 1;
		msg.extension = ext;
		
		pushToServer(msg);
		// The stamp is set even though nothing is sent, so local events count toward the send rate
		// limit.
		controller.setLastStamp(now);
		return ret;
    }
    
    public int sendEventToGroup(long groupId
    		, String ext
    		, TipContent props) {
    	long now = System.currentTimeMillis();
		int ret = 0;
		// sending too often
		if(controller.isNearLastStamp(now))
			return 4;
		
		ChatMessage msg = buildMessage(props);
		msg.recver = groupId;
		msg.slId = groupId;
		msg.category = 2;
		msg.extension = ext;
		
		pushToServer(msg);
		controller.setLastStamp(now);
		return ret;
    }
	
	// events are only stored locally, nothing is sent to the server
	private void pushToServer(ChatMessage msg) {
		// msgStatus 5 is used here, while the handlers that push to the server use 3.
		msg.msgStatus = 5;
		msg.fileStatus = 4;
		msg.flag = -1;
		
		enqueueTask(msg, true);
		controller.saveMsg(msg);
	}

	/**
	 * The event text goes in content and its tag in content_reserve1.
	 */
	private ChatMessage buildMessage(TipContent props) {
		ChatMessage msg = new ChatMessage();
		msg.msgtype = 12;
		msg.sender = controller.getMyUid();
		msg.sstamp = controller.getSStamp(System.currentTimeMillis());
		msg.fromName = AppInfo.getInstance().getSessionId();
		msg.msgUuid = controller.newMsgUuid();
		msg.dir = 0;
		msg.content = props.content;
		msg.content_reserve1 = props.tag;
		return msg;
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
