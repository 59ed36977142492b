/*
 * Sends, resends and receives plain text messages. sendMessage takes the text from the body, and
 * sendText validates it and builds a record. sendTextPacket marks the record as sending, posts it,
 * saves it and posts the marshalled PPubTextInfo through sendBytes. The chat's info decides
 * whether the text goes out as is or Base64-encoded. Received messages are deduplicated by uuid
 * against the message table.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

public class TextMsgSwitch implements PubMessageHandler {
	private PubMgr messageService;

	public TextMsgSwitch(PubMgr messageService) {
		this.messageService = messageService;
	}

	public int sendMessage(PubMessage pubMessage) {
		// body must be a PubTextBody, and its text field is what gets sent.
		return sendText(pubMessage.category, pubMessage.pubUid, pubMessage.peerUid, pubMessage.extension, ((PubTextBody)pubMessage.body).text);
	}

	public int resendMessage(PubMsgInfo msgInfo) {
		// Resending reuses the stored content, font fields and bold flag; only the stamp is new.
		msgInfo.sstamp = messageService.getSStamp(System.currentTimeMillis());
		sendTextPacket(msgInfo);
		return 0;
	}

	public void ackMessage(long msgId, long fromUid, int category) {
		messageService.ackMsg(msgId, fromUid, category);
	}

	public void onRecvMessage(PubMsgInfo msgInfo) {
		PubLog.info("receive msg : " + msgInfo.toString());
		PubMsgTable messageStore = PubDBService.getInstance().getMsgDao();
		PubMsgInfo msgTableItem = messageStore.getMsg(msgInfo.msgUuid);
		if (msgTableItem != null) {
			messageService.ackMsg(msgInfo.msgId, msgInfo.sender, msgInfo.category);
			PubLog.info("TextMsgHandler.onRecvMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);
		} else {
			msgInfo.fileStatus = 14;
			msgInfo.flag = 4095;
			SingleMsgTask task = new SingleMsgTask(this, msgInfo);
			PubWorker.getInstance().post(task);
			messageService.saveMsgToDb(msgInfo);
			messageService.addPendingMsg(MessageCodec.toOutMessage(msgInfo));
		}
	}

	private int sendText(int category, long pubUid, long fromUid, String extensions, String text) {
		long nowTime = System.currentTimeMillis();
		int ret = 0;
		// The checks run in order, so an empty text still yields 4 while isNearServerTime is true.
		// After that, an empty text gives 1 and a text of 500 or more characters gives 2, so 499
		// characters pass.
		if (messageService.isNearServerTime(nowTime)) {
			ret = 4;
		} else if (TextUtils.isEmpty(text)) {
			ret = 1;
		} else if (text.length() >= 500) {
			ret = 2;
		} else {
			PubMsgInfo pubMsgInfo = buildTextMessage(text);
			pubMsgInfo.category = category;
			pubMsgInfo.pubUid = pubUid;
			pubMsgInfo.peerUid = fromUid;
			pubMsgInfo.extension = extensions;
			sendTextPacket(pubMsgInfo);
			// The time is recorded only for a text that was actually queued.
			messageService.setLastServerTime(nowTime);
		}
		return ret;
	}

	private void sendTextPacket(PubMsgInfo msgInfo) {
		PubLog.info("TextMsgHandler.sendText, msgUuid=" + msgInfo.msgUuid + ", pubUid=" + msgInfo.pubUid + ", peerUid=" + msgInfo.peerUid + ", text=" + msgInfo.content);
		msgInfo.msgStatus = 3;
		msgInfo.fileStatus = 4;
		msgInfo.flag = 4095;
		scheduleSend(msgInfo, true);
		messageService.saveMsgToDb(msgInfo);
		// When the chat info is not cached, a pull is started. This packet still goes out with
		// cipher type 0, because chatInfo stays null for this call.
		PubInfoItem chatInfo = messageService.getPubInfo(msgInfo.pubUid);
		if (chatInfo == null) {
			messageService.pullPubInfo(msgInfo.pubUid);
		}

		PPubTextInfo textPacket = new PPubTextInfo();
		textPacket.setAppId(LoginSession.getInstance().getPort());
		textPacket.text = msgInfo.content;
		textPacket.fontName = msgInfo.contentReserve1;
		// buildTextMessage sets reserve32_1 to 13 and reserve32_2 to 0. A fresh text therefore
		// goes out with font size 13, an empty font name and bold false.
		textPacket.fontSize = msgInfo.reserve32_1;
		textPacket.bold = (msgInfo.reserve32_2 == 1);
		textPacket.cipherType = 0;
		// chats flagged with 1 carry the text Base64-encoded
		if (chatInfo != null && chatInfo.flags == 1) {
			textPacket.cipherType = 4;
			// Only the packet text is encoded; msgInfo.content, which is already saved, keeps the
			// plain text. NO_WRAP leaves no line breaks in the output, and getBytes uses the
			// platform default charset.
			textPacket.text = Base64.encodeToString(msgInfo.content.getBytes(), android.util.Base64.NO_WRAP);
		}
		byte[] data = textPacket.marshall();
		sendBytes(msgInfo, data);
	}

	private void scheduleSend(PubMsgInfo msgInfo, boolean flag) {
		SingleMsgTask msgTask = new SingleMsgTask(this.messageService, msgInfo, flag);
		PubWorker.getInstance().post(msgTask);
	}

	private void sendBytes(PubMsgInfo pubMsgInfo, byte[] data) {
		PubInfo pubInfo = MessageCodec.toStatusSummary(pubMsgInfo);
		SendPacketTask packetTask = new SendPacketTask(this.messageService, pubInfo, data);
		PubWorker.getInstance().post(packetTask);
	}

	private PubMsgInfo buildTextMessage(String text) {
		PubMsgInfo msgInfo = new PubMsgInfo();
		msgInfo.msgType = 1;
		msgInfo.sender = this.messageService.getPubUid();

		msgInfo.sstamp = this.messageService.getSStamp(System.currentTimeMillis());
		msgInfo.fromName = LoginSession.getInstance().getSessionId();
		msgInfo.msgUuid = this.messageService.genUuid();
		msgInfo.dir = 0;
		msgInfo.reserve32_1 = 13;
		msgInfo.reserve32_2 = 0;
		msgInfo.content = text;
		msgInfo.contentReserve1 = "";
		return msgInfo;
	}
}
