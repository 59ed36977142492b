/*
 * Records key/value events as messages of type 12. send picks sendEvent or sendEventToGroup, which
 * check the shared throttle, build a MsgInfo and call pushToServer. Unlike the other send paths,
 * pushToServer only posts the local record and updates recent chats, with no body marshalled and
 * no data task. resend runs the same method after a new stamp. Received events are matched by uuid
 * to drop repeats and are stored with fileStatus 14.
 */
package unnamed;

public class EventMsgHandler 
implements MessageHandler{
	/**
	 * Shared client used for stamps, the throttle, uuids and acks. It is dereferenced without
	 * checks.
	 */
	private ImClient controller = null;
	
	public EventMsgHandler(ImClient c) {
		controller = c;
	}
	
	@Override
	public int send(IMMessage msg) {
		int ret;
		if(!msg.isGroup) {
			if(msg.peerAppId == 0)
				msg.peerAppId = LoginSession.getInstance().getPort();
			// A body that is not an ImEventInfo makes the cast throw. A peer app id of 0 is
			// replaced by our own port.
			ret = sendEvent(msg.peerAppId, msg.chatId, msg.extension, (ImEventInfo)msg.body);
		}
		else
			ret = sendEventToGroup(msg.chatId, msg.extension, (ImEventInfo)msg.body);
		return ret;
	}

	@Override
	public int resend(MsgInfo msg) {
		msg.sstamp = controller.getSStamp(System.currentTimeMillis());
		// resend does no throttle check. Because pushToServer sends nothing, a resend only
		// re-stamps and re-records the message.
		pushToServer(msg);
		return 0;
	}

	@Override
	public void onRecvMessage(MsgInfo msg) {
		// A uuid already in the MsgStore only records status 1. Group repeats use the
		// GroupMsgCache and status 2.
		if(ImDBService.getInstance().getMsgStore().getMsgByUuid(msg.msgUuid) != null) {
			controller.ackOne(1, msg.msgId);
			ImLog.debug("EventMsgHandler.onRecvMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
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
			ImLog.debug("EventMsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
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
	
    //发送事件
    public int sendEvent(short peerAppid
    		, long target
    		, String ext
    		, ImEventInfo props) {
    	long now = System.currentTimeMillis();
		int ret = 0;
		// sending too often
		if(controller.isNearLastStamp(now))
			return 4;
		
		MsgInfo msg = buildMessage(props);
		msg.recver = target;
		msg.slId = target;
		msg.peerAppid = peerAppid;
		msg.category = 1;
		msg.extension = ext;
		
		pushToServer(msg);
		// setLastStamp runs only after the record is posted, so a throttled call leaves the stamp
		// unchanged.
		controller.setLastStamp(now);
		return ret;
    }
    
    public int sendEventToGroup(long groupId
    		, String ext
    		, ImEventInfo props) {
    	long now = System.currentTimeMillis();
		int ret = 0;
		// sending too often
		if(controller.isNearLastStamp(now))
			return 4;
		
		MsgInfo msg = buildMessage(props);
		msg.recver = groupId;
		msg.slId = groupId;
		msg.category = 2;
		msg.extension = ext;
		
		pushToServer(msg);
		controller.setLastStamp(now);
		return ret;
    }
	
	// events are only stored locally, nothing is sent to the server
	private void pushToServer(MsgInfo msg) {
		// msgStatus is 5 here rather than the 3 set on the paths that push data.
		msg.msgStatus = 5;
		msg.fileStatus = 4;
		msg.flag = -1;
		
		enqueueTask(msg, true);
		controller.updateRecentInfo(msg);
	}

	/**
	 * value is stored in content and key in content_reserve1.
	 */
	private MsgInfo buildMessage(ImEventInfo props) {
		MsgInfo msg = new MsgInfo();
		msg.msgtype = 12;
		msg.sender = controller.getMyUid();
		msg.sstamp = controller.getSStamp(System.currentTimeMillis());
		msg.fromName = LoginSession.getInstance().getSessionId();
		msg.msgUuid = controller.newMsgUuid();
		msg.dir = 0;
		msg.content = props.value;
		msg.content_reserve1 = props.key;
		return msg;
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
