/*
 * Receive-only handler: send and resend ignore their argument and return 0. The receive paths drop
 * uuids already stored and otherwise post a task, save the record and queue an IMMessage for the
 * UI.
 */
package unnamed;

public class UnknownMsgHandler implements MessageHandler {

    /**
     * Used only on the receive paths, for updateRecentInfo, addPendingMsg and ackOne.
     */
    private ImClient imManager = null;

    public UnknownMsgHandler(ImClient manager) {
        imManager = manager;
    }

    @Override
    public int send (IMMessage message) {
        // No record is built and no task is posted; 0 is returned for every message.
        return 0;
    }

    @Override
    public int resend(MsgInfo msgInfo) {
        return 0;
    }

    @Override
    public void onRecvMessage(MsgInfo msgInfo) {
        // Duplicates are found by uuid in the MsgStore. They report status 1 and stop before
        // save or push.
        MsgInfo existRecord = ImDBService.getInstance().getMsgStore().getMsgByUuid(msgInfo.msgUuid);
        if (existRecord != null) {
            // 消息已存在
            imManager.ackOne(1, msgInfo.msgId);
            ImLog.debug("UnKnownMsgHandler.onRecvMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);
            return;
        }

        // 发送消息送达信令
        msgInfo.flag = -1;
        // Built with this handler and posted before the record is saved.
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
        // Group duplicates are looked up in the GroupMsgCache and report status 2 before returning.
        MsgInfo existRecord = ImDBService.getInstance().getGroupMsgCache().getMsgByUuid(msgInfo.msgUuid);
        if (existRecord != null) {
            // 消息已存在
            imManager.ackOne(2, msgInfo.msgId);
            ImLog.debug("UnKnownMsgHandler.onRecvMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);
            return;
        }

        // 发送消息送达信令
        msgInfo.flag = -1;
        // Group receipts use SendGroupMsgTask and one-to-one receipts use SendC2CMsgTask; both
        // take this handler.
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
        // The status is forwarded unchanged to ackOne.
        imManager.ackOne(status, msgId);
    }


}
