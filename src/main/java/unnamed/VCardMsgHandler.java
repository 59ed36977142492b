/*
 * sendDirect and sendGroup check isNearLastStamp, build a record from the card, dispatch it and
 * then set the last stamp; resend refreshes sstamp and dispatches. dispatch posts the message
 * task, saves the record, then marshalls a PimVCardInfo and posts the data task. It uses
 * one-to-one tasks for category 1 and group tasks otherwise. Received records already stored by
 * uuid are acked and dropped; others get a task, a save and a queued IMMessage.
 */
package unnamed;

/**
 * Handles card messages, sent as msgtype 10, whose body is a VCardBody. dispatch routes both tasks
 * inline by category instead of using helper methods.
 */
public class VCardMsgHandler implements MessageHandler {

    /**
     * Shared client for stamps, uuids, saves and acks; the sender uid in this handler comes from
     * LoginSession instead.
     */
    private ImClient imManager = null;

    public VCardMsgHandler(ImClient manager) {
        imManager = manager;
    }

    @Override
    public int send (IMMessage message) {
        if (!message.isGroup) {
            // A 0 peerAppId is replaced in the caller's IMMessage. The body cast throws
            // ClassCastException for any other type.
            if (message.peerAppId == 0) {
                // 获取RelayAppid
                message.peerAppId = LoginSession.getInstance().getPort();
            }
            return sendDirect(message.peerAppId, message.chatId, message.extension, (VCardBody) message.body);

        } else {
            return sendGroup(message.chatId, message.extension, (VCardBody)message.body);
        }
    }

    @Override
    public int resend(MsgInfo msgInfo) {
        // Reuses the stored card fields. It skips isNearLastStamp, leaves the last stamp alone and
        // returns 0.
        msgInfo.sstamp = imManager.getSStamp(System.currentTimeMillis());
        dispatch(msgInfo);

        return 0;
    }

    @Override
    public void onRecvMessage(MsgInfo msgInfo) {
        // Duplicates are found by uuid in the MsgStore. They report status 1 and are neither
        // saved nor pushed.
        MsgInfo existRecord = ImDBService.getInstance().getMsgStore().getMsgByUuid(msgInfo.msgUuid);
        if (existRecord != null) {
            // 消息已存在
            imManager.ackOne(1, msgInfo.msgId);
            ImLog.debug("VCardMsgHandler.onRecvMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);
            return;
        }

        // 发送消息送达信令
        msgInfo.flag = -1;
        // Posted with this handler before the save.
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
            ImLog.debug("VCardMsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);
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


    public int sendDirect(short peerAppid, long toUid, String extension, VCardBody vCardInfo) {
        long now = System.currentTimeMillis();
        // Returns 4 before building anything; setLastStamp runs only after dispatch.
        if (imManager.isNearLastStamp(now)) {
            return 4;
        }

        MsgInfo msgInfo = buildMessage(vCardInfo);
        msgInfo.category = 1;
        msgInfo.recver = toUid;
        msgInfo.slId = toUid;
        msgInfo.peerAppid = peerAppid;
        msgInfo.extension = extension;

        dispatch(msgInfo);

        imManager.setLastStamp(now);

        return 0;
    }

    /**
     * Runs for first sends and resend, so every card field is read from the record. The message
     * task goes out before the save and the data task after it.
     */
    private void dispatch(MsgInfo msgInfo) {
        ImLog.debug("VCardMsgHandler.sendVCardDefault, msgUuid=" + msgInfo.msgUuid + ", from="
                + msgInfo.fromName + ", toUid=" + msgInfo.recver + ", uid=" + msgInfo.reserve64_1);

        msgInfo.flag = -1;
        msgInfo.fileStatus = 3;
        msgInfo.msgStatus = 4;

        // Category 1 selects the one-to-one message task and any other value the group task. The
        // same test chooses the data task below.
        if (msgInfo.category == 1) {
            SendC2CMsgTask task = new SendC2CMsgTask(imManager, msgInfo, true);
            ProtoWorker.getInstance().post(task);
        } else {
            SendGroupMsgTask task = new SendGroupMsgTask(imManager, msgInfo, true);
            ProtoWorker.getInstance().post(task);
        }

        // 保存消息
        imManager.updateRecentInfo(msgInfo);

        PimVCardInfo p = new PimVCardInfo();
        // The slots match buildMessage: reserve64_1 holds uid, content_reserve1 name,
        // content_reserve2 account, reserve32_1 type and reserve32_2 subtype.
        p.uid = msgInfo.reserve64_1;
        p.name = msgInfo.content_reserve1;
        p.account = msgInfo.content_reserve2;
        // type and subtype are narrowed from int to short, which keeps only the low 16 bits.
        p.type = (short)msgInfo.reserve32_1;
        p.subtype = (short)msgInfo.reserve32_2;

        byte[] payload = p.marshall();

        if (msgInfo.category == 1) {
            SendDataTask task = new SendDataTask(imManager, MessageConverter.toSummary(msgInfo), payload);
            ProtoWorker.getInstance().post(task);
        } else {
            DispatchDataTask task = new DispatchDataTask(imManager, MessageConverter.toSummary(msgInfo), payload);
            ProtoWorker.getInstance().post(task);
        }
    }

    /**
     * Unlike sendDirect, this leaves peerAppid unset on the record.
     */
    public int sendGroup(long groupId, String extension, VCardBody vCardInfo) {
        long now = System.currentTimeMillis();
        if (imManager.isNearLastStamp(now)) {
            return 4;
        }

        MsgInfo msgInfo = buildMessage(vCardInfo);
        msgInfo.category = 2;
        msgInfo.recver = groupId;
        msgInfo.slId = groupId;
        msgInfo.extension = extension;

        dispatch(msgInfo);

        imManager.setLastStamp(now);

        return 0;
    }

    /**
     * sender is LoginSession's uid rather than imManager.getMyUid as in the other handlers.
     * Recipient, category and extension are set by the caller.
     */
    private MsgInfo buildMessage(VCardBody vCardInfo) {
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.msgtype = 10;
        msgInfo.sender = LoginSession.getInstance().getUid();
        msgInfo.sstamp = imManager.getSStamp(System.currentTimeMillis());
        msgInfo.fromName = LoginSession.getInstance().getSessionId();
        msgInfo.msgUuid = imManager.newMsgUuid();
        msgInfo.dir = 0;

        msgInfo.content_reserve1 = vCardInfo.name;
        msgInfo.content_reserve2 = vCardInfo.account;
        msgInfo.reserve64_1 = vCardInfo.uid;
        msgInfo.reserve32_1 = vCardInfo.type;
        msgInfo.reserve32_2 = vCardInfo.subtype;

        return msgInfo;
    }
}
