/*
 * Sends and receives emotion messages of type 11. send picks sendEmotion or sendEmotionToGroup.
 * Both check the shared throttle, build a MsgInfo from the three ImEmotionInfo parts and call
 * pushToServer. pushToServer posts the local record through enqueueTask, updates recent chats and
 * passes a marshalled PimEmotionInfo to pushBytes for routing. resend reuses pushToServer after
 * taking a new stamp. Received messages are matched by uuid to drop repeats and are stored with
 * fileStatus 14.
 */
package unnamed;

public class EmotionMsgHandler 
implements MessageHandler{
	/**
	 * Shared client used for stamps, the throttle, uuids and acks. It is dereferenced without
	 * checks.
	 */
	private ImClient controller = null;
	
	public EmotionMsgHandler(ImClient c) {
		controller = c;
	}
	
	@Override
	public int send(IMMessage msg) {
		int ret;
		if(!msg.isGroup) {
			if(msg.peerAppId == 0)
				msg.peerAppId = LoginSession.getInstance().getPort();
			// A body that is not an ImEmotionInfo makes the cast throw. A peer app id of 0 is
			// replaced by our own port.
			ret = sendEmotion(msg.peerAppId, msg.chatId, msg.extension, (ImEmotionInfo)msg.body);
		}
		else
			ret = sendEmotionToGroup(msg.chatId, msg.extension, (ImEmotionInfo)msg.body);
		return ret;
	}

	@Override
	public int resend(MsgInfo msg) {
		// resend does no throttle check. It takes a new stamp and marshals the stored fields
		// again.
		msg.sstamp = controller.getSStamp(System.currentTimeMillis());
		pushToServer(msg);
		return 0;
	}

	@Override
	public void onRecvMessage(MsgInfo msg) {
		// A uuid already in the MsgStore only records status 1. Group repeats use the
		// GroupMsgCache and status 2.
		if(ImDBService.getInstance().getMsgStore().getMsgByUuid(msg.msgUuid) != null) {
			controller.ackOne(1, msg.msgId);
			ImLog.debug("EmotionMsgHandler.onRecvMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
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
			ImLog.debug("EmotionMsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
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
	
    //发送表情
    public int sendEmotion(short peerAppid
    		, long target
    		, String ext
    		, ImEmotionInfo emoji) {
    	// now is read once and used both for the throttle check and for setLastStamp.
    	long now = System.currentTimeMillis();
		int ret = 0;
		// sending too often
		if(controller.isNearLastStamp(now))
			return 4;
		
		MsgInfo msg = buildMessage(emoji);
		msg.recver = target;
		msg.slId = target;
		msg.peerAppid = peerAppid;
		msg.category = 1;
		msg.extension = ext;
		
		pushToServer(msg);
		// The stamp is recorded only after hand-off, so a throttled call does not restart the
		// window.
		controller.setLastStamp(now);
		return ret;
    }
    
    public int sendEmotionToGroup(long groupId
    		, String ext
    		, ImEmotionInfo emoji) {
    	long now = System.currentTimeMillis();
		int ret = 0;
		// sending too often
		if(controller.isNearLastStamp(now))
			return 4;
		
		MsgInfo msg = buildMessage(emoji);
		msg.recver = groupId;
		msg.slId = groupId;
		msg.category = 2;
		msg.extension = ext;
		
		pushToServer(msg);
		controller.setLastStamp(now);
		return ret;
    }
	
	/**
	 * Posts the local record and updates recent chats first, then builds the body and routes it
	 * through pushBytes.
	 */
	private void pushToServer(MsgInfo msg) {
		msg.msgStatus = 3;
		msg.fileStatus = 4;
		msg.flag = -1;
				
		enqueueTask(msg, true);
		controller.updateRecentInfo(msg);
		
		PimEmotionInfo emotion = new PimEmotionInfo();
		emotion.setAppId(LoginSession.getInstance().getPort());
		// Parts return to the body by position: second, stored in content_reserve1, goes out as
		// category; third as type; first, stored in content, as name.
		emotion.category = msg.content_reserve1;
		emotion.type = msg.content_reserve2;
		emotion.name = msg.content;

		pushBytes(msg, emotion.marshall());
	}

	/**
	 * The three ImEmotionInfo parts go to content, content_reserve1 and content_reserve2, which
	 * pushToServer reads back.
	 */
	private MsgInfo buildMessage(ImEmotionInfo emoji) {
		MsgInfo msg = new MsgInfo();
		msg.msgtype = 11;
		msg.sender = controller.getMyUid();
		msg.sstamp = controller.getSStamp(System.currentTimeMillis());
		msg.fromName = LoginSession.getInstance().getSessionId();
		msg.msgUuid = controller.newMsgUuid();
		msg.dir = 0;
		msg.content = emoji.first;
		msg.content_reserve1 = emoji.second;
		msg.content_reserve2 = emoji.third;
		return msg;
	}
	
	/**
	 * Category 1 goes through SendDataTask and any other category through DispatchDataTask.
	 */
	private void pushBytes(MsgInfo msg, byte[] body) {
		MsgSummary summary = MessageConverter.toSummary(msg);
		if (msg.category == 1) {
			SendDataTask task = new SendDataTask(controller, summary, body);
			ProtoWorker.getInstance().post(task);
		} else {
			DispatchDataTask task = new DispatchDataTask(controller, summary, body);
			ProtoWorker.getInstance().post(task);
		}
	}
	
	/**
	 * Posts the local record task with the given flag: a C2C task for category 1 and a group task
	 * for anything else.
	 */
	private void enqueueTask(MsgInfo msg, boolean flag) {
		if (msg.category == 1) {
			SendC2CMsgTask task = new SendC2CMsgTask(controller, msg, flag);
			ProtoWorker.getInstance().post(task);
		} else {
			SendGroupMsgTask task = new SendGroupMsgTask(controller, msg, flag);
			ProtoWorker.getInstance().post(task);
		}
	}

}
