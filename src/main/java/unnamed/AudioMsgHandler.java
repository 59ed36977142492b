/*
 * Sends, resends and receives voice messages for the shared ImClient. send picks sendAudio or
 * sendAudioToGroup. Both check the throttle and the source, build a MsgInfo with buildMessage and
 * pass it to sendPrepared. sendPrepared posts the local record, then either posts an upload task
 * for a local file or calls pushToServer when a url is already known. handleStatus applies a
 * status to a prepared message: 4 copies the file into the IM folder and pushes it, and 3 marks
 * the message failed. Received messages are matched by uuid to drop repeats, given a local target
 * path and queued for download.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

public class AudioMsgHandler 
implements MessageHandler{
	/**
	 * Shared client that supplies stamps, the throttle, acks, the IM folder and recent-chat
	 * updates. It is dereferenced without checks, so the constructor must set it before any other
	 * call.
	 */
	private ImClient controller = null;
	
	public AudioMsgHandler(ImClient c) {
		controller = c;
	}
	
	public ImClient getController() {
		return controller;
	}
	
	/**
	 * A peer app id of 0 is replaced by our own port. The body must be an ImAudioInfo or the cast
	 * throws.
	 */
	@Override
	public int send(IMMessage msg) {
		int ret;
		if(!msg.isGroup) {
			if(msg.peerAppId == 0)
				msg.peerAppId = LoginSession.getInstance().getPort();
			ret = sendAudio(msg.peerAppId, msg.chatId, msg.extension, (ImAudioInfo)msg.body);
		}
		else
			ret = sendAudioToGroup(msg.chatId, msg.extension, (ImAudioInfo)msg.body);
		return ret;
	}

	@Override
	public int resend(MsgInfo msg) {
		int ret = 0;
		// msg.content holds the local file path, so a resend needs the file still on disk. When it
		// is gone the method returns 3, the same code sendAudio uses for a missing file, even if
		// the message already has a url.
		File f = new File(msg.content);
		if(!f.exists()) {
			ret = 3;
		} else {
			// A fresh stamp is taken before sendPrepared, which again decides between upload and
			// push from content_reserve1.
			msg.sstamp = controller.getSStamp(System.currentTimeMillis());
			sendPrepared(msg);
		}
		return ret;
	}

	@Override
	public void onRecvMessage(MsgInfo msg) {
		ImLog.debug("AudioMsgHandler.onRecvMessage, original=" + msg.content_reserve2 + ", from=" + msg.sender
				+ ", to=" + msg.recver + ", uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
		// A uuid already in the MsgStore means a repeat delivery, so only status 1 is
		// recorded and nothing is saved or downloaded again.
		if(ImDBService.getInstance().getMsgStore().getMsgByUuid(msg.msgUuid) != null) {
			controller.ackOne(1, msg.msgId);
			ImLog.debug("AudioMsgHandler.onRecvMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgid=" + msg.msgId);
			return;
		}
		// The download target is the IM folder plus the file name FileUtils derives from the url
		// in content_reserve1. Flag -1 is set before the record task is posted.
		msg.content = controller.getImFolder() + FileUtils.getFileName(msg.content_reserve1);
		msg.flag = -1;
		SendC2CMsgTask task = new SendC2CMsgTask(this, msg);
		ProtoWorker.getInstance().post(task);
		controller.updateRecentInfo(msg);
		controller.addPendingMsg(MessageConverter.toContent(msg));
		// The request carries the url and reserve_string3, and retryPendingTasks is then invoked
		// on the same manager.
		DownloadManager.getInstance().addRequest(new DownloadRequest(1
				, msg.content_reserve1
				, msg.reserve_string3
				, msg));
		DownloadManager.getInstance().retryPendingTasks();
	}

	@Override
	public void onRecvGroupMessage(MsgInfo msg) {
		ImLog.debug("AudioMsgHandler.onRecvGrpMessage, original=" + msg.content_reserve2 + ", from=" + msg.sender
				+ ", to=" + msg.recver + ", uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
		// Group repeats are looked up in the GroupMsgCache and recorded with status 2.
		if(ImDBService.getInstance().getGroupMsgCache().getMsgByUuid(msg.msgUuid) != null) {
			controller.ackOne(2, msg.msgId);
			ImLog.debug("AudioMsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgid=" + msg.msgId);
			return;
		}
		// Same steps as onRecvMessage, but the record is posted as a SendGroupMsgTask.
		msg.content = controller.getImFolder() + FileUtils.getFileName(msg.content_reserve1);
		msg.flag = -1;
		SendGroupMsgTask task = new SendGroupMsgTask(this, msg);
		ProtoWorker.getInstance().post(task);
		controller.updateRecentInfo(msg);
		controller.addPendingMsg(MessageConverter.toContent(msg));
		DownloadManager.getInstance().addRequest(new DownloadRequest(1
				, msg.content_reserve1
				, msg.reserve_string3
				, msg));
		DownloadManager.getInstance().retryPendingTasks();
	}

	@Override
	public void onStatus(int status, long msgid) {
		// Forwards the status for msgid to the client's ack unchanged.
		controller.ackOne(status, msgid);
	}
	
    //发送语音消息
    public int sendAudio(short peerAppid, long target, String ext, ImAudioInfo props) {
		// now is read once and used both for the throttle check and for setLastStamp, so both
		// refer to the same instant.
		long now = System.currentTimeMillis();
		int ret = 0;
		// sending too often
		if(controller.isNearLastStamp(now))
			return 4;
		
		// A non-empty url means the audio is already hosted. Then only a non-empty filepath is
		// required (else 14), and no size or format checks run.
		boolean isFile = hasText(props.url);
		long size = 0;
		// Local-file checks run in this order: .amr extension (else 6), existence (3), at most
		// 3145728 bytes, that is 3 × 1024 × 1024 (5), and at least 200 bytes (12). A 150-byte .amr
		// file gets 12, and a 4000000-byte one gets 5.
		if (!isFile) {
			String path = props.filepath;
			if (!path.endsWith(".amr"))
				return 6;
			
			File f = new File(path);
			if (!f.exists())
				return 3;
			
			size = f.length();
			if (f.length() > 3145728L)
				return 5;
			if (f.length() < 200)
				return 12;
		} else 
			if (TextUtils.isEmpty(props.filepath))
				return 14;

		// size stays 0 for hosted audio, and peerAppid is set only on this one-to-one path.
		MsgInfo msg = buildMessage(props, size, isFile);
		msg.peerAppid = peerAppid;
		msg.recver = target;
		msg.slId = target;
		msg.category = 1;
		msg.extension = ext;
		
		sendPrepared(msg);
		// The stamp is recorded only after hand-off, so a call rejected by a check does not
		// restart the throttle window.
		controller.setLastStamp(now);
		return ret;
	}
		
	/**
	 * Chooses the path from content_reserve1, the url. Without a url the message gets fileStatus 1
	 * and flag -1 and an UploadVoiceMailTask is posted. With a url it gets fileStatus 4 and flag
	 * 14 and is pushed at once. In both cases the local record task is posted first, with flag
	 * true.
	 */
	private void sendPrepared(MsgInfo msg) {
		short appid = LoginSession.getInstance().getPort();
		boolean isFile = hasText(msg.content_reserve1);
		msg.msgStatus = 3;
		if (!isFile) {
			msg.fileStatus = 1;
			msg.flag = -1;
		} else {
			msg.fileStatus = 4;
			msg.flag = 14;
		}
		enqueueTask(msg, true);
		controller.updateRecentInfo(msg);
		
		// a local file has to be uploaded before the message is pushed
		if (!isFile) {
			UploadVoiceMailTask task = new UploadVoiceMailTask(this, msg
					, appid
					, LoginSession.getInstance().getUid()
					, LoginSession.getInstance().getImei());
			TaskScheduler.getInstance().post(task);
		} else
			pushToServer(msg);
	}
    
    /**
     * Mirrors sendAudio with the same checks and return codes but targets a group. category is 2,
     * recver and slId are the group id, and peerAppid is left unset.
     */
    public int sendAudioToGroup(long groupId, String ext, ImAudioInfo props) {
    	long now = System.currentTimeMillis();
		int ret = 0;
		// sending too often
		if(controller.isNearLastStamp(now))
			return 4;
		
		boolean isFile = hasText(props.url);
		long size = 0;
		if (!isFile) {
			String path = props.filepath;
			if (!path.endsWith(".amr"))
				return 6;
			
			File f = new File(path);
			if (!f.exists())
				return 3;
			
			size = f.length();
			if (f.length() > 3145728L)
				return 5;
			if (f.length() < 200)
				return 12;
		} else 
			if (TextUtils.isEmpty(props.filepath))
				return 14;

		MsgInfo msg = buildMessage(props, size, isFile);
		msg.recver = groupId;
		msg.slId = groupId;
		msg.category = 2;
		msg.extension = ext;
		
		sendPrepared(msg);
		controller.setLastStamp(now);
		return ret;
    }
	
	/**
	 * Codec and duration are narrowed to short, so a duration above 32767 wraps to a negative
	 * value. Category 1 goes through SendDataTask and any other category through
	 * DispatchDataTask.
	 */
	public void pushToServer(MsgInfo msg) {
		// The wire body reads back what buildMessage stored: url from content_reserve1, codec from
		// reserve32_2, duration from reserve32_1, and token from reserve_string3, which
		// buildMessage fills from props.nick.
		PimAudioInfo body = new PimAudioInfo();
		body.setAppId(LoginSession.getInstance().getPort());
		body.url = msg.content_reserve1;
		body.codec = (short)msg.reserve32_2;
		body.duration = (short)msg.reserve32_1;
		body.stamp = msg.sstamp;
		body.token = msg.reserve_string3;
		
		MsgSummary summary = MessageConverter.toSummary(msg);
		if (msg.category == 1) {
			SendDataTask task = new SendDataTask(controller, summary, body.marshall());
			ProtoWorker.getInstance().post(task);
		} else {
			DispatchDataTask task = new DispatchDataTask(controller, summary, body.marshall());
			ProtoWorker.getInstance().post(task);
		}
	}
	
	public void handleStatus(int status, MsgInfo msg) {
		// Status 3 sets msgStatus 4, fileStatus 3 and flag 6, refreshes the chat and posts a
		// ReportTask with 4 and 3. Nothing is pushed.
		if (status == 3) {
			msg.msgStatus = 4;
			msg.fileStatus = 3;
			msg.flag = 6;
			if (msg.category == 1) {
				SendC2CMsgTask task = new SendC2CMsgTask(msg);
				ProtoWorker.getInstance().post(task);
			} else {
				SendGroupMsgTask task = new SendGroupMsgTask(msg);
				ProtoWorker.getInstance().post(task);
			}
			controller.refreshChatInfo(msg);
			ReportTask task = new ReportTask(controller
					, msg.msgUuid
					, 4
					, 3);
			ProtoWorker.getInstance().post(task);
			TimingTracker.recordEvent("sender", "cmid", msg.msgUuid);
		} else if (status == 4){
			// Status 4 copies the local file into the IM folder under the url's file name and
			// points content at the copy. It then sets msgStatus 3, fileStatus 4 and flag 542,
			// posts the update and pushes. Any other status is ignored.
			String dirStr = controller.getImFolder();
			FileUtils.copyFile(msg.content, dirStr + FileUtils.getFileName(msg.content_reserve1));
			msg.content = dirStr + FileUtils.getFileName(msg.content_reserve1);
			
			msg.msgStatus = 3;
			msg.fileStatus = 4;
			msg.flag = 542;
			if (msg.category == 1) {
				SendC2CMsgTask task = new SendC2CMsgTask(msg);
				ProtoWorker.getInstance().post(task);
			} else {
				SendGroupMsgTask task = new SendGroupMsgTask(msg);
				ProtoWorker.getInstance().post(task);
			}
			pushToServer(msg);
		}
	}
	
	private boolean hasText(String v) {
		// True only for a non-null, non-empty string.
		return v == null ? false : !TextUtils.isEmpty(v);
	}

	private MsgInfo buildMessage(ImAudioInfo props
			, long size
			, boolean isFile) {
		MsgInfo msg = new MsgInfo();
		msg.msgtype = 2;
		msg.sender = controller.getMyUid();
		msg.sstamp = controller.getSStamp(System.currentTimeMillis());
		msg.fromName = LoginSession.getInstance().getSessionId();
		// Hosted audio gets a random UUID, while a local file uses its base name:
		// /sdcard/rec/a1b2.amr gives a1b2. The .amr check in the send methods ensures the path has
		// a dot.
		msg.msgUuid = isFile ? newUuid() : getFileName(props.filepath);
		msg.dir = 0;
		// props.duration ends up as the pushed duration and the fixed 1 as the codec.
		msg.reserve32_1 = props.duration;
		msg.reserve32_2 = 1;
		msg.reserve64_1 = size;
		msg.content_reserve1 = props.url;
		msg.content = props.filepath;
		msg.reserve_string3 = props.nick;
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
	
	/**
	 * Takes the text between the last separator and the last dot. The path must have a dot after
	 * its last separator, or substring throws.
	 */
	private String getFileName(String path) {
		return path.substring(path.lastIndexOf(File.separator) + 1,
				path.lastIndexOf("."));
	}
	
	private String newUuid() {
		return UUID.randomUUID().toString();
	}
	
}
