/*
 * Builds msgtype 6 MsgInfo records from ImLinkInfo bodies and sends them, and processes received
 * records. sendDirect and sendGroup check isNearLastStamp, build the record, dispatch it and then
 * set the last stamp; resend only refreshes sstamp and dispatches. dispatch posts the message
 * task, saves the record, then marshalls a PimLinkInfo for the data task. Category 1 takes the
 * one-to-one task pair and any other value takes the group pair. A received record whose uuid is
 * already stored is acked and dropped; otherwise a task is posted, the record saved and an
 * IMMessage queued for the UI.
 */
package unnamed;

/**
 * Handles messages whose body is an ImLinkInfo. Every send posts two ProtoWorker tasks for the
 * same record: a message task, and a data task that carries the marshalled payload.
 */
public class LinkMsgHandler implements MessageHandler {

    /**
     * Shared client that supplies the sender uid, stamps, uuids and acks, and stores records
     * through updateRecentInfo.
     */
    private ImClient imManager = null;

    public LinkMsgHandler(ImClient manager) {
        imManager = manager;
    }

    @Override
    public int send (IMMessage message) {
        // When peerAppId is 0, the login port is written back into the caller's IMMessage, so the
        // change outlives this call. The cast throws ClassCastException for a body that is not an
        // ImLinkInfo.
        if (!message.isGroup) {
            if (message.peerAppId == 0) {
                // 获取RelayAppid
                message.peerAppId = LoginSession.getInstance().getPort();
            }
            return sendDirect(message.peerAppId, message.chatId, message.extension, (ImLinkInfo)message.body);

        } else {
            return sendGroup(message.chatId, message.extension, (ImLinkInfo)message.body);
        }
    }

    @Override
    public int resend(MsgInfo msgInfo) {
        // Keeps the stored uuid, category and recipient. It skips the isNearLastStamp check,
        // leaves the last stamp unchanged and always returns 0.
        msgInfo.sstamp = imManager.getSStamp(System.currentTimeMillis());
        dispatch(msgInfo);

        return 0;
    }

    @Override
    public void onRecvMessage(MsgInfo msgInfo) {
        // Duplicates are found by uuid in the MsgStore. A repeat only reports status 1; it is
        // not saved or pushed again.
        MsgInfo existRecord = ImDBService.getInstance().getMsgStore().getMsgByUuid(msgInfo.msgUuid);
        if (existRecord != null) {
            // 消息已存在
            imManager.ackOne(1, msgInfo.msgId);
            ImLog.debug("LinkMsgHandler.onRecvMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);
            return;
        }

        // 发送消息送达信令
        msgInfo.flag = -1;
        // Built with this handler rather than the ImClient used on the send path.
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
            ImLog.debug("LinkMsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);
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


    public int sendDirect(short peerAppid, long toUid, String extension, ImLinkInfo body) {
        long now = System.currentTimeMillis();
        // Returns 4 before building anything. The last stamp is set only after a successful
        // dispatch, so rejected sends do not move it.
        if (imManager.isNearLastStamp(now)) {
            return 4;
        }

        MsgInfo msgInfo = buildMessage(body);
        msgInfo.recver = toUid;
        msgInfo.slId = toUid;
        msgInfo.peerAppid = peerAppid;
        msgInfo.category = 1;
        msgInfo.extension = extension;

        // 发送消息
        dispatch(msgInfo);

        // 记录发送本条消息的时间戳
        imManager.setLastStamp(now);

        return 0;
    }

    /**
     * Both first sends and resend come through here. The status fields are set before the message
     * task is posted, and the record is saved before the payload is built.
     */
    private void dispatch(MsgInfo msgInfo) {
        msgInfo.fileStatus = 3;
        msgInfo.msgStatus = 4;
        msgInfo.flag = -1;
        submitTask(msgInfo, true);

        // 保存消息
        imManager.updateRecentInfo(msgInfo);

        // The packet is filled from the record, not from the ImLinkInfo, so resend can rebuild it
        // from a stored record: content_reserve1 becomes title, content_reserve2 content,
        // content_reserve3 image, and content link.
        PimLinkInfo p = new PimLinkInfo();
        p.setAppId(LoginSession.getInstance().getPort());
        p.title = msgInfo.content_reserve1;
        p.content = msgInfo.content_reserve2;
        p.image = msgInfo.content_reserve3;
        p.link = msgInfo.content;

        sendPacket(msgInfo, p.marshall());
    }


    public int sendGroup(long groupId, String extension, ImLinkInfo body) {
        long now = System.currentTimeMillis();
        if (imManager.isNearLastStamp(now)) {
            return 4;
        }

        MsgInfo msgInfo = buildMessage(body);
        msgInfo.recver = groupId;
        msgInfo.slId = groupId;
        msgInfo.category = 2;
        msgInfo.extension = extension;

        // 发送消息
        dispatch(msgInfo);

        // 记录发送本条消息的时间戳
        imManager.setLastStamp(now);

        return 0;
    }


    /**
     * Recipient, category and extension are left for the caller. The body's fourth field becomes
     * content, which dispatch later sends as the link.
     */
    private MsgInfo buildMessage(ImLinkInfo body) {
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.msgtype = 6;
        msgInfo.sender = imManager.getMyUid();
        msgInfo.sstamp = imManager.getSStamp(System.currentTimeMillis());
        msgInfo.fromName = LoginSession.getInstance().getSessionId();

        msgInfo.msgUuid = imManager.newMsgUuid();
        msgInfo.dir = 0;

        msgInfo.content = body.fourth;
        msgInfo.content_reserve1 = body.first;
        msgInfo.content_reserve2 = body.second;
        msgInfo.content_reserve3 = body.third;
        return msgInfo;
    }


    /**
     * Category 1 posts SendDataTask and every other category posts DispatchDataTask, each with a
     * toSummary of the record.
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
