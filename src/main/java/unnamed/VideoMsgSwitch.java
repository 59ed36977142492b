/*
 * Sends, resends and receives short video messages. A send checks the local file when no remote
 * URL is given, then builds a record. prepareVideoSend either sends the PPubVideoInfo packet at
 * once or, when content is empty, posts an upload task that is given this handler. onUploadResult
 * then either marks the message failed, or moves the local files and sends the packet. Receiving
 * deduplicates by uuid and points the local paths into the service's voice directory. Once the
 * service is initialized, it also queues a download.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

public class VideoMsgSwitch implements PubMessageHandler {
	private PubMgr messageService = null;
	
	public VideoMsgSwitch(PubMgr messageService) {
		this.messageService = messageService;
	}
	
	public PubMgr getMessageService() {
		return messageService;
	}
	
	@Override
	public int sendMessage(PubMessage pubMessage) {
		PubLog.info("VideoMsgSwitch.sendMessage, PubMessage: " + pubMessage);
		return sendVideoMessage(pubMessage);
	}

	@Override
	public int resendMessage(PubMsgInfo msgInfo) {
		PubLog.info("VideoMsgSwitch.resendMessage, PubMsgInfo: " + msgInfo);
		int ret = 0;
		// contentReserve2 holds the local video path. A missing file returns 3 and leaves the
		// record untouched.
		File videoFile = new File(msgInfo.contentReserve2);
		if (!videoFile.exists()) {
			ret = 3;
		} else {
			msgInfo.sstamp = this.messageService.getSStamp(System.currentTimeMillis());
			// prepareVideoSend decides again from content whether an upload is needed, so a record
			// whose content is still empty is uploaded again.
			prepareVideoSend(msgInfo);
		}
		return ret;
	}

	@Override
	public void onRecvMessage(PubMsgInfo msgInfo) {
		PubLog.info("VideoMsgSwitch.onRecvMessage, PubMsgInfo: " + msgInfo);
		String localPath = this.messageService.getVoiceDir();
		PubMsgTable messageStore = PubDBService.getInstance().getMsgDao();
		PubMsgInfo msgTableItem = messageStore.getMsg(msgInfo.msgUuid);
		if (msgTableItem != null) {
			this.messageService.ackMsg(msgInfo.msgId, msgInfo.sender, msgInfo.category);
			PubLog.info("VideoMsgSwitch.onRecvMessage, duplicate msg, uuid="
					+ msgInfo.msgUuid + ", msgid=" + msgInfo.msgId);
		} else {
			// Each local path is the voice directory plus a file name taken from content or from
			// contentReserve1. onUploadResult builds its paths the same way.
			msgInfo.contentReserve2 = localPath + FileUtils.getFileName(msgInfo.content);
			msgInfo.contentReserve3 = localPath + FileUtils.getFileName(msgInfo.contentReserve1);
			msgInfo.flag = 4095;
			SingleMsgTask task = new SingleMsgTask(this, msgInfo);
			PubWorker.getInstance().post(task);
			this.messageService.saveMsgToDb(msgInfo);
			this.messageService.addPendingMsg(MessageCodec.toOutMessage(msgInfo));
			
			// The download is queued only when the service reports it is initialized. It is of
			// kind 1, with the URL in contentReserve1 and the token in reserveString3, and is
			// followed by scheduleRetry.
			if (this.messageService.isInitialized()) {
				PubDownloadRequest downloadRequest = new PubDownloadRequest(1,
						msgInfo.contentReserve1, msgInfo.reserveString3);
				PubDownloadManager.getInstance().addRequest(downloadRequest);
				PubDownloadManager.getInstance().scheduleRetry();
			}
		}
	}
	
	@Override
	public void ackMessage(long msgId, long fromUid, int sessionType) {
		messageService.ackMsg(msgId, fromUid, sessionType);
	}
	
	private int sendVideoMessage(PubMessage pubMessage) {
		long nowTime = System.currentTimeMillis();
		int ret = 0;
		if (this.messageService.isNearServerTime(nowTime)) {
			ret = 4;
		} else {
			// The body must be a PubVideoInfo. When videoUrl is set, every local file check is
			// skipped and videoSize stays 0.
			PubVideoInfo videoInfo = (PubVideoInfo) pubMessage.body;
			long videoSize = 0;
			if (TextUtils.isEmpty(videoInfo.videoUrl)) {
				if (TextUtils.isEmpty(videoInfo.videoPath)) {
					return 14;
				} else if (!videoInfo.videoPath.endsWith(".mp4")) {
					return 6;
				}
				File videoFile = new File(videoInfo.videoPath);
				if (!videoFile.exists()) {
					return  3;
				} else if (!"mp4".equalsIgnoreCase(FileUtil.getExtension(videoInfo.videoPath))) {
					return  6;
				}
				videoSize = videoFile.length();
				// The limit is 30720 * 1024 = 31,457,280 bytes. A file of exactly that size
				// passes, and one byte more returns 5.
				if (videoSize > 30720 * 1024) {
					return  5;
				} else if (videoSize <= 0) {
					return 12;
				} else if (videoInfo.duration < 1000) {
					return  16;
				} else if (videoInfo.duration > 15 * 1000) {
					return  15;
				}
			}
			
			PubMsgInfo pubMsgInfo = buildMessage(videoInfo, videoSize, pubMessage.category, pubMessage.pubUid, pubMessage.peerUid, pubMessage.extension);
			prepareVideoSend(pubMsgInfo);
			this.messageService.setLastServerTime(nowTime);
		}
		return ret;
	}
	
	private void prepareVideoSend(PubMsgInfo pubMsgInfo) {
		boolean urlExist = true;
		if (TextUtils.isEmpty(pubMsgInfo.content)) {
			urlExist = false;
		} 
		pubMsgInfo.msgStatus = 3;
		// With a URL, the record gets fileStatus 4 and flag 14. Without one, it gets fileStatus 1
		// and flag 4095 while the upload runs.
		if (urlExist) {
			pubMsgInfo.fileStatus = 4;
			pubMsgInfo.flag = 14;
		} else {
			pubMsgInfo.fileStatus = 1;
			pubMsgInfo.flag = 4095;
		}
		SingleMsgTask task = new SingleMsgTask(this.messageService, pubMsgInfo, true);
		PubWorker.getInstance().post(task);
		this.messageService.saveMsgToDb(pubMsgInfo);
		if (urlExist) {
			sendVideoPacket(pubMsgInfo);
		} else {
			// no remote url yet: upload the video first
			short appId = LoginSession.getInstance().getPort();
			UploadPubVideoTask uploadVideoTask = new UploadPubVideoTask(this, pubMsgInfo, appId, LoginSession.getInstance().getUid(), LoginSession.getInstance().getImei());
			TaskScheduler.getInstance().post(uploadVideoTask);
		}
	}
	
	public void sendVideoPacket(PubMsgInfo pubMsgInfo) {
		PPubVideoInfo videoPacket = new PPubVideoInfo();
		videoPacket.setAppId(LoginSession.getInstance().getPort());
		videoPacket.videoUrl = pubMsgInfo.content;
		videoPacket.screenshotUrl = pubMsgInfo.contentReserve1;
		videoPacket.duration = (short) pubMsgInfo.reserve32_1;
		videoPacket.size = pubMsgInfo.reserve32_2;
		videoPacket.width = (short) pubMsgInfo.reserve32_3;
		videoPacket.height = (short) pubMsgInfo.reserve32_4;
		videoPacket.timestamp = pubMsgInfo.reserve64_1;
		videoPacket.token = pubMsgInfo.reserveString3;
		PubInfo pubInfo = MessageCodec.toStatusSummary(pubMsgInfo);
		SendPacketTask packetTask = new SendPacketTask(this.messageService, pubInfo, videoPacket.marshall());
		PubWorker.getInstance().post(packetTask);
	}
	
	public void onUploadResult(int res, PubMsgInfo pubMsgInfo) {
		PubLog.info("onUploadRes res : " + res + " PubMsgInfo: " + pubMsgInfo);
		// Result 3 is treated as failure. The record gets msgStatus 4, fileStatus 3 and flag 6 and
		// is reported, a send-state task posts the uuid with 4 and 3, and a timing event is
		// recorded. No packet is sent.
		if (res == 3) {
			pubMsgInfo.msgStatus = 4;
			pubMsgInfo.fileStatus = 3;
			pubMsgInfo.flag = 6;
			ReportRunnable reportRunnable = new ReportRunnable(pubMsgInfo);
			PubWorker.getInstance().post(reportRunnable);
			PubSendStateTask ackTask = new PubSendStateTask(this.messageService, pubMsgInfo.msgUuid, 4, 3);
			PubWorker.getInstance().post(ackTask);
			TimingTracker.recordEvent("sender", "cmid", pubMsgInfo.msgUuid);
		} else {
			// Any other result renames the local video and screenshot to voice directory names
			// taken from content and contentReserve1. It then updates the stored paths to match
			// before reporting and sending.
			String voiceDirPath = this.messageService.getVoiceDir();
			FileUtils.renameFile(pubMsgInfo.contentReserve2, voiceDirPath
					+ FileUtils.getFileName(pubMsgInfo.content));
			FileUtils.renameFile(pubMsgInfo.contentReserve3, voiceDirPath
					+ FileUtils.getFileName(pubMsgInfo.contentReserve1));
			pubMsgInfo.contentReserve2 = voiceDirPath
					+ FileUtils.getFileName(pubMsgInfo.content);
			pubMsgInfo.contentReserve3 = voiceDirPath
					+ FileUtils.getFileName(pubMsgInfo.contentReserve1);
			
			pubMsgInfo.msgStatus = 3;
			pubMsgInfo.fileStatus = 4;
			pubMsgInfo.flag = 4095;
			ReportRunnable reportRunnable = new ReportRunnable(pubMsgInfo);
			PubWorker.getInstance().post(reportRunnable);
			sendVideoPacket(pubMsgInfo);
		}
	}
	
	private PubMsgInfo buildMessage(PubVideoInfo videoInfo, long videoSize, int category, long pubUid, long peerUid, String extension) {
		PubMsgInfo msgInfo = new PubMsgInfo();
		msgInfo.msgType = 3;
		msgInfo.sender = this.messageService.getPubUid();
		msgInfo.sstamp = this.messageService.getSStamp(System.currentTimeMillis());
		msgInfo.fromName = LoginSession.getInstance().getSessionId();
		// Video records take a random UUID string rather than the service's genUuid.
		msgInfo.msgUuid = generateUuid();
		msgInfo.dir = 0;
		msgInfo.content = videoInfo.videoUrl;
		msgInfo.contentReserve1 = videoInfo.screenshotUrl;
		msgInfo.contentReserve2 = videoInfo.videoPath;
		msgInfo.contentReserve3 = videoInfo.screenshotPath;
		msgInfo.reserveString3 = videoInfo.token;
		msgInfo.reserve32_1 = videoInfo.duration;
		msgInfo.reserve32_2 = videoInfo.size;
		msgInfo.reserve32_3 = videoInfo.width;
		msgInfo.reserve32_4 = videoInfo.height;
		msgInfo.reserve64_1 = videoInfo.timestamp;
		msgInfo.category = category;
		msgInfo.pubUid = pubUid;
		msgInfo.peerUid = peerUid;
		msgInfo.extension = extension;
		return msgInfo;
	}
	
	private String generateUuid() {
		return UUID.randomUUID().toString();
	}
}
