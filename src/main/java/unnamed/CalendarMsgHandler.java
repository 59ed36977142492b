package unnamed;

/**
 * Handles calendar event messages. There is no file, so a send is a single push of the event
 * fields.
 */
public class CalendarMsgHandler 
implements VideoMsgListener{
	private ImManager controller = null;
	
	public CalendarMsgHandler(ImManager c) {
		controller = c;
	}

	@Override
	public int send(MessageContent msg) {
		int ret;
		if(!msg.isGroup) {
			if(msg.peerAppId == 0)
				msg.peerAppId = AppInfo.getInstance().getPort();
			ret = sendCalendar(msg.peerAppId, msg.chatId, msg.extension, (CalendarProto)msg.body);
		}
		else
			ret = sendCalendarToGroup(msg.chatId, msg.extension, (CalendarProto)msg.body);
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
			Logger3.debug("CalendarmsgHandler.onRecvMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
			return;
		}
		
		// No download is queued for calendar messages, and fileStatus 14 is set directly.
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
			Logger3.debug("CalendarmsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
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
	
    public int sendCalendar(short peerAppid
    		, long target
    		, String ext
    		, CalendarProto props) {
    	long now = System.currentTimeMillis();
		int ret = 0;
		// sending too often
		if(controller.isNearLastStamp(now))
			return 4;
		
		ChatMessage msg = buildMessage(props);
		msg.category = 1;
		msg.recver = target;
		msg.slId = target;
		msg.peerAppid = peerAppid;
		msg.extension = ext;
		
		pushToServer(msg);
		// The stamp is set only after the push, so a call rejected with 4 leaves it unchanged.
		controller.setLastStamp(now);
		return ret;
    }
    
    public int sendCalendarToGroup(long groupId
    		, String ext
    		, CalendarProto props) {
    	long now = System.currentTimeMillis();
		int ret = 0;
		// sending too often
		if(controller.isNearLastStamp(now))
			return 4;
		
		ChatMessage msg = buildMessage(props);
		msg.category = 2;
		msg.recver = groupId;
		msg.slId = groupId;
		msg.extension = ext;
		
		pushToServer(msg);
		controller.setLastStamp(now);
		return ret;
    }
	
	/**
	 * The message is queued and saved before the body is built and sent.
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
		
		// These fields mirror the slots filled in buildMessage: dtStart, dtEnd and calendarId in
		// reserve64_1..3, summary, location and trigger in content_reserve1..3, participant and
		// remark in reserve_string1..2.
		VideoBody body = new VideoBody();
		body.setAppId(AppInfo.getInstance().getPort());
		body.dtStart = msg.reserve64_1;
		body.dtEnd = msg.reserve64_2;
		body.calendarId = msg.reserve64_3;
		body.summary = msg.content_reserve1;
		body.location = msg.content_reserve2;
		body.trigger = msg.content_reserve3;
		body.participant = msg.reserve_string1;
		body.remark = msg.reserve_string2;
		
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

	private ChatMessage buildMessage(CalendarProto props) {
		ChatMessage msg = new ChatMessage();
		msg.msgtype = 5;
		msg.sender = controller.getMyUid();
		msg.sstamp = controller.getSStamp(System.currentTimeMillis());
		msg.fromName = AppInfo.getInstance().getSessionId();
		msg.msgUuid = controller.newMsgUuid();
		msg.dir = 0;
		// content stays empty because all event data lives in the reserve fields.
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
