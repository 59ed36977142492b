/*
 * Sends and receives location messages for an ImClient. send routes one-to-one chats to
 * sendLocationWithAppId and groups to sendLocation. Both build a MsgInfo holding scaled
 * coordinates and a place name and pass it to dispatch, which stores the sending state, then
 * marshals a PimGpsInfo and posts it as a data task. Nothing is uploaded, so there is no upload
 * callback. Incoming locations are checked for duplicates by uuid, stored with fileStatus 14 and
 * queued as pending.
 */
package unnamed;

public class LocationMessageHandler implements MessageHandler {
	private ImClient manager = null;

	public LocationMessageHandler(final ImClient manager) {
		this.manager = manager;
	}

	@Override
	public int send(final unnamed.IMMessage imMsg) {
		int ret = 0;
		if (!imMsg.isGroup) {
			if (imMsg.peerAppId == 0) {
				imMsg.peerAppId = LoginSession.getInstance().getPort();
			}
			ret = sendLocationWithAppId(imMsg.peerAppId, imMsg.chatId, imMsg.extension,
					(ImLocationItem) imMsg.body);
		} else {
			ret = sendLocation(imMsg.chatId, imMsg.extension, (ImLocationItem) imMsg.body);
		}
		return ret;
	}

	@Override
	public int resend(final MsgInfo msg) {
		// Resend needs no file check: it takes a fresh stamp and repeats dispatch, skipping the
		// isNearLastStamp check.
		msg.sstamp = manager.getSStamp(System.currentTimeMillis());
		dispatch(msg);
		return 0;
	}

	@Override
	public void onRecvMessage(final MsgInfo msg) {
		if (ImDBService.getInstance().getMsgStore().getMsgByUuid(msg.msgUuid) != null) {
			this.manager.ackOne(1, msg.msgId);
			ImLog.debug("GPSMsgHandler.onRecvMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
		} else {
			msg.fileStatus = 14;
			msg.flag = -1;
			final SendC2CMsgTask task = new SendC2CMsgTask(this, msg);
			ProtoWorker.getInstance().post(task);
			this.manager.updateRecentInfo(msg);
			this.manager.addPendingMsg(MessageConverter.toContent(msg));
		}
	}

	@Override
	public void onRecvGroupMessage(final MsgInfo msg) {
		// Group duplicates use the GroupMsgCache; non-group ones use the MsgStore.
		if (ImDBService.getInstance().getGroupMsgCache().getMsgByUuid(msg.msgUuid) != null) {
			this.manager.ackOne(2, msg.msgId);
			ImLog.debug("GPSMsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
		} else {
			msg.fileStatus = 14;
			msg.flag = -1;
			final SendGroupMsgTask task = new SendGroupMsgTask(this, msg);
			ProtoWorker.getInstance().post(task);
			this.manager.updateRecentInfo(msg);
			this.manager.addPendingMsg(MessageConverter.toContent(msg));
		}
	}

	@Override
	public void onStatus(int status, long msgId) {
		manager.ackOne(status, msgId);
	}

	public int sendLocationWithAppId(final short app_id, final long recver, final String extension,
			final ImLocationItem p) {
		// Returns 4 if too close to the previous send, and otherwise always 0, since there is
		// nothing else to validate. The last stamp is updated after dispatch.
		final long now = System.currentTimeMillis();
		if (this.manager.isNearLastStamp(now)) {
			return 4;
		}

		final MsgInfo msg = buildMessage(p);
		msg.peerAppid = app_id;
		msg.recver = recver;
		msg.slId = recver;
		msg.category = 1;
		msg.extension = extension;

		dispatch(msg);
		this.manager.setLastStamp(now);
		return 0;
	}

	private void dispatch(final MsgInfo msg) {
		// Always sets fileStatus 4 and sends the packet at once, the branch the file and image
		// handlers take when no upload is needed. The packet is built from the scaled ints in
		// reserve32_1 and reserve32_2.
		msg.msgStatus = 3;
		msg.fileStatus = 4;
		msg.flag = -1;
		submitTask(msg, true);
		manager.updateRecentInfo(msg);
		final PimGpsInfo pimGps = new PimGpsInfo();
		final short appId = LoginSession.getInstance().getPort();
		pimGps.setAppId(appId);
		pimGps.longitude = msg.reserve32_1;
		pimGps.latitude = msg.reserve32_2;
		pimGps.name = msg.content_reserve1;
		sendPacket(msg, pimGps.marshall());
	}

	public int sendLocation(final long recver, final String extension, final ImLocationItem p) {
		final long now = System.currentTimeMillis();
		if (this.manager.isNearLastStamp(now)) {
			return 4;
		}

		final MsgInfo msg = buildMessage(p);
		msg.recver = recver;
		msg.slId = recver;
		msg.category = 2;
		msg.extension = extension;

		this.dispatch(msg);
		this.manager.setLastStamp(now);
		return 0;
	}

	private MsgInfo buildMessage(final ImLocationItem p) {
		final MsgInfo msg = new MsgInfo();
		msg.msgtype = 9;
		msg.sender = manager.getMyUid();
		msg.sstamp = this.manager.getSStamp(System.currentTimeMillis());
		msg.fromName = LoginSession.getInstance().getSessionId();
		msg.msgUuid = this.manager.newMsgUuid();
		msg.dir = 0;
		// Coordinates are stored as degrees times 1000000, truncated toward zero by the cast:
		// longitude 116.3971285 becomes 116397128. Values up to ±180 degrees give at most
		// 180000000, well within int range.
		msg.reserve32_1 = (int) (p.longitude * 1000000.0);
		msg.reserve32_2 = (int) (p.latitude * 1000000.0);
		msg.content = "";
		msg.content_reserve1 = p.name;
		return msg;
	}

	private void sendPacket(final MsgInfo msg, final byte[] pdu) {
		// Category 1 posts a SendDataTask and any other value a DispatchDataTask.
		final MsgSummary summary = MessageConverter.toSummary(msg);
		if (msg.category == 1) {
			final SendDataTask task = new SendDataTask(this.manager, summary, pdu);
			ProtoWorker.getInstance().post(task);
		} else {
			final DispatchDataTask task = new DispatchDataTask(this.manager, summary, pdu);
			ProtoWorker.getInstance().post(task);
		}
	}

	private void submitTask(final MsgInfo msg, final boolean timeout) {
		if (msg.category == 1) {
			final SendC2CMsgTask task = new SendC2CMsgTask(this.manager, msg, timeout);
			ProtoWorker.getInstance().post(task);
		} else {
			final SendGroupMsgTask task = new SendGroupMsgTask(this.manager, msg, timeout);
			ProtoWorker.getInstance().post(task);
		}
	}
}
