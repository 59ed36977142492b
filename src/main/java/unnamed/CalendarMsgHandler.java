/*
 * Sends and receives calendar entries as messages of type 5. send dispatches to sendCalendar or
 * sendCalendarToGroup, which check the shared throttle, build a MsgInfo whose reserve fields carry
 * the entry, and call pushToServer. pushToServer posts the local record, updates recent chats and
 * then posts a PimCalendarInfo rebuilt from those same fields. resend reuses pushToServer after
 * taking a new stamp. Received entries are matched by uuid to drop repeats and are stored with
 * fileStatus 14, with no download.
 */
package unnamed;

public class CalendarMsgHandler 
implements MessageHandler{
	/**
	 * Shared client used for stamps, the throttle, uuids and acks. It is dereferenced without
	 * checks.
	 */
	private ImClient controller = null;
	
	public CalendarMsgHandler(ImClient c) {
		controller = c;
	}

	@Override
	public int send(IMMessage msg) {
		int ret;
		if(!msg.isGroup) {
			if(msg.peerAppId == 0)
				msg.peerAppId = LoginSession.getInstance().getPort();
			// A body that is not a CalendarSendParams makes the cast throw. A peer app id of 0 is
			// replaced by our own port.
			ret = sendCalendar(msg.peerAppId, msg.chatId, msg.extension, (CalendarSendParams)msg.body);
		}
		else
			ret = sendCalendarToGroup(msg.chatId, msg.extension, (CalendarSendParams)msg.body);
		return ret;
	}

	@Override
	public int resend(MsgInfo msg) {
		// resend does no throttle check. The new stamp is taken before pushToServer rebuilds the
		// body from the stored fields.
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
			ImLog.debug("CalendarmsgHandler.onRecvMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
			return;
		}
		
		// fileStatus 14 and flag -1 are set before the record is posted, since a calendar message
		// carries no file to fetch.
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
			ImLog.debug("CalendarmsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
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
	
    public int sendCalendar(short peerAppid
    		, long target
    		, String ext
    		, CalendarSendParams props) {
    	long now = System.currentTimeMillis();
		int ret = 0;
		// sending too often
		if(controller.isNearLastStamp(now))
			return 4;
		
		MsgInfo msg = buildMessage(props);
		msg.category = 1;
		msg.recver = target;
		msg.slId = target;
		msg.peerAppid = peerAppid;
		msg.extension = ext;
		
		// setLastStamp runs only after pushToServer, so a throttled call leaves the stamp
		// unchanged.
		pushToServer(msg);
		controller.setLastStamp(now);
		return ret;
    }
    
    public int sendCalendarToGroup(long groupId
    		, String ext
    		, CalendarSendParams props) {
    	long now = System.currentTimeMillis();
		int ret = 0;
		// sending too often
		if(controller.isNearLastStamp(now))
			return 4;
		
		MsgInfo msg = buildMessage(props);
		msg.category = 2;
		msg.recver = groupId;
		msg.slId = groupId;
		msg.extension = ext;
		
		pushToServer(msg);
		controller.setLastStamp(now);
		return ret;
    }
	
	/**
	 * Statuses are set before the record task is posted. The body is then marshalled once and sent
	 * by SendDataTask for category 1 or by DispatchDataTask for any other category.
	 */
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
		
		// Each body field reads back the MsgInfo field that buildMessage wrote, so a resend of a
		// stored message produces the same body.
		PimCalendarInfo body = new PimCalendarInfo();
		body.setAppId(LoginSession.getInstance().getPort());
		body.dtStart = msg.reserve64_1;
		body.dtEnd = msg.reserve64_2;
		body.calendarId = msg.reserve64_3;
		body.summary = msg.content_reserve1;
		body.location = msg.content_reserve2;
		body.trigger = msg.content_reserve3;
		body.participant = msg.reserve_string1;
		body.remark = msg.reserve_string2;
		
		byte[] data = body.marshall();
		
		MsgSummary summary = MessageConverter.toSummary(msg);
		
		if (msg.category == 1) {
			SendDataTask task = new SendDataTask(controller, summary, data);
			ProtoWorker.getInstance().post(task);
		} else {
			DispatchDataTask task = new DispatchDataTask(controller, summary, data);
			ProtoWorker.getInstance().post(task);
		}
	}

	/**
	 * content is set to empty and the entry travels in the reserve fields. Summary, location and
	 * trigger go in content_reserve1 to 3, participant and remark in reserve_string1 and 2, and
	 * start, end and calendar id in reserve64_1 to 3.
	 */
	private MsgInfo buildMessage(CalendarSendParams props) {
		MsgInfo msg = new MsgInfo();
		msg.msgtype = 5;
		msg.sender = controller.getMyUid();
		msg.sstamp = controller.getSStamp(System.currentTimeMillis());
		msg.fromName = LoginSession.getInstance().getSessionId();
		msg.msgUuid = controller.newMsgUuid();
		msg.dir = 0;
		msg.content = "";
		msg.content_reserve1 = props.summary;
		msg.content_reserve2 = props.location;
		msg.content_reserve3 = props.trigger;
		msg.reserve_string1 = props.participant;
		msg.reserve_string2 = props.remark;
		msg.reserve64_1 = props.dtStart;
		msg.reserve64_2 = props.dtEnd;
		msg.reserve64_3 = props.calendarId;
		return msg;
	}

}
