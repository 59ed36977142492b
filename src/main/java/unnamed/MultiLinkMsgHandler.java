/*
 * Builds msgtype 7 MsgInfo records from ImMultiLinkInfo bodies and sends them, and processes
 * received records. sendDirect and sendGroup check isNearLastStamp, build the record, dispatch it
 * and then set the last stamp; resend refreshes sstamp and dispatches without the check. dispatch
 * posts the message task, saves the record, and sends a marshalled PimMultiLinkInfo as the data
 * task. It uses one-to-one tasks for category 1 and group tasks otherwise. Received records whose
 * uuid is already stored are acked and dropped; others get a task, a save and a queued IMMessage.
 */
package unnamed;

/**
 * Handles messages whose body is an ImMultiLinkInfo, sent as msgtype 7. Each send posts a message task
 * and a data task for the same record.
 */
public class MultiLinkMsgHandler implements MessageHandler {

    /**
     * Shared client used for the uid, stamps, uuids, the recent-info save and acks.
     */
    private ImClient imManager = null;

    public MultiLinkMsgHandler(ImClient manager) {
        imManager = manager;
    }

    @Override
    public int send (IMMessage message) {
        if (!message.isGroup) {
            // A 0 peerAppId is replaced by the login port in the caller's own IMMessage. A body of
            // another type makes the cast throw ClassCastException.
            if (message.peerAppId == 0) {
                // 获取RelayAppid
                message.peerAppId = LoginSession.getInstance().getPort();
            }
            return sendDirect(message.peerAppId, message.chatId, message.extension, (ImMultiLinkInfo) message.body);

        } else {
            return sendGroup(message.chatId, message.extension, (ImMultiLinkInfo)message.body);
        }
    }

    @Override
    public int resend(MsgInfo msgInfo) {
        // Reuses the existing uuid and category. There is no isNearLastStamp check and no
        // setLastStamp, and the result is always 0.
        msgInfo.sstamp = imManager.getSStamp(System.currentTimeMillis());
        dispatch(msgInfo);

        return 0;
    }

    @Override
    public void onRecvMessage(MsgInfo msgInfo) {
        // Duplicates are found by uuid in the MsgStore. They report status 1 and are neither
        // saved nor pushed again.
        MsgInfo existRecord = ImDBService.getInstance().getMsgStore().getMsgByUuid(msgInfo.msgUuid);
        if (existRecord != null) {
            // 消息已存在
            imManager.ackOne(1, msgInfo.msgId);
            ImLog.debug("MultiLinkMsgHandler.onRecvMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);
            return;
        }

        // 发送消息送达信令
        msgInfo.flag = -1;
        // Posted with this handler, not the ImClient, before the record is saved.
        SendC2CMsgTask imTask = new SendC2CMsgTask(this, msgInfo);
        ProtoWorker.getInstance().post(imTask);

        // 保存消息
        imManager.updateRecentInfo(msgInfo);

        // 朋友发来消息
        // 交由UI层直接处理
        final IMMessage content = MessageConverter.toContent(msgInfo);
        imManager.addPendingMsg(content);
    }

    @Override
    public void onRecvGroupMessage(MsgInfo msgInfo) {
        // Group duplicates are looked up in the GroupMsgCache and report status 2.
        MsgInfo existRecord = ImDBService.getInstance().getGroupMsgCache().getMsgByUuid(msgInfo.msgUuid);
        if (existRecord != null) {
            // 消息已存在
            imManager.ackOne(2, msgInfo.msgId);
            ImLog.debug("MultiLinkMsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);
            return;
        }

        // 发送消息送达信令
        msgInfo.flag = -1;
        SendGroupMsgTask imTask = new SendGroupMsgTask(this, msgInfo);
        ProtoWorker.getInstance().post(imTask);

        // 保存消息
        imManager.updateRecentInfo(msgInfo);

        // 群组消息送达
        // 交由UI层直接处理
        final IMMessage content = MessageConverter.toContent(msgInfo);
        imManager.addPendingMsg(content);
    }

    @Override
    public void onStatus(int status, long msgId) {
        imManager.ackOne(status, msgId);
    }


    public int sendDirect(short peerAppid, long toUid, String extension, ImMultiLinkInfo err) {
        long now = System.currentTimeMillis();
        // Returns 4 with nothing built or sent; the last stamp advances only after dispatch.
        if (imManager.isNearLastStamp(now)) {
            return 4;
        }

        MsgInfo msgInfo = buildMessage(err);
        msgInfo.recver = toUid;
        msgInfo.slId = toUid;
        msgInfo.peerAppid = peerAppid;
        msgInfo.extension = extension;
        msgInfo.category = 1;

        // 发送消息
        dispatch(msgInfo);

        // 记录发送本条消息的时间戳
        imManager.setLastStamp(now);

        return 0;
    }

    /**
     * This is also the resend path, so every packet field comes from the record rather than the
     * ImMultiLinkInfo.
     */
    private void dispatch(MsgInfo msgInfo) {
        msgInfo.fileStatus = 3;
        msgInfo.msgStatus = 4;
        msgInfo.flag = -1;
        submitTask(msgInfo, true);

        // 保存消息
        imManager.updateRecentInfo(msgInfo);

        PimMultiLinkInfo p = new PimMultiLinkInfo();
        p.setAppId(LoginSession.getInstance().getPort());
        // reserve32_1 holds the link count from buildMessage. The cast keeps only its low 16 bits,
        // so a count of 3 goes out as 3 but 70000 becomes 4464.
        p.num = (short)msgInfo.reserve32_1;
        // The body's content string is passed through unchanged as links.
        p.links = msgInfo.content;

        sendPacket(msgInfo, p.marshall());
    }


    public int sendGroup(long groupId, String extension, ImMultiLinkInfo err) {
        long now = System.currentTimeMillis();
        if (imManager.isNearLastStamp(now)) {
            return 4;
        }

        MsgInfo msgInfo = buildMessage(err);
        msgInfo.recver = groupId;
        msgInfo.slId = groupId;
        msgInfo.extension = extension;
        msgInfo.category = 2;

        // 发送消息
        dispatch(msgInfo);

        // 记录发送本条消息的时间戳
        imManager.setLastStamp(now);

        return 0;
    }


    /**
     * count is stored in reserve32_1 and content in content, the two slots dispatch reads.
     * Recipient, category and extension are set by the caller.
     */
    private MsgInfo buildMessage(ImMultiLinkInfo err) {
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.msgtype = 7;
        msgInfo.sender = imManager.getMyUid();
        msgInfo.sstamp = imManager.getSStamp(System.currentTimeMillis());
        msgInfo.fromName = LoginSession.getInstance().getSessionId();

        msgInfo.msgUuid = imManager.newMsgUuid();
        msgInfo.dir = 0;

        msgInfo.content = err.content;
        msgInfo.reserve32_1 = err.count;
        return msgInfo;
    }


    /**
     * Category 1 posts SendDataTask and any other value posts DispatchDataTask, both with a
     * toSummary of the record and the payload.
     */
    private void sendPacket(MsgInfo msgInfo, byte[] payload) {
        if (msgInfo.category == 1) {
            SendDataTask task = new SendDataTask(imManager, MessageConverter.toSummary(msgInfo), payload);
            ProtoWorker.getInstance().post(task);
        } else {
            DispatchDataTask task = new DispatchDataTask(imManager, MessageConverter.toSummary(msgInfo), payload);
            ProtoWorker.getInstance().post(task);
        }
    }

    /**
     * Uses the same category split for the message task; bNotifyState is passed through unchanged.
     */
    private void submitTask(MsgInfo msgInfo, boolean bNotifyState) {
        if (msgInfo.category == 1) {
            SendC2CMsgTask task = new SendC2CMsgTask(imManager, msgInfo, bNotifyState);
            ProtoWorker.getInstance().post(task);
        } else {
            SendGroupMsgTask task = new SendGroupMsgTask(imManager, msgInfo, bNotifyState);
            ProtoWorker.getInstance().post(task);
        }
    }
}
