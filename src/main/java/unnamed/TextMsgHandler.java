/*
 * Sends and receives plain text as msgtype 1 MsgInfo records. send routes to sendDirect or
 * sendGroup, which check in this order and reject with 4 when isNearLastStamp holds, 1 for a null
 * or empty text and 2 for 500 or more characters. Only then do they build the record and call
 * dispatch. dispatch, also used by resend, posts the message task, saves the record, then encodes
 * the text with its cipherType into a PimTextInfo for the data task. Category 1 picks one-to-one
 * tasks and other values group tasks. Received records are deduplicated by uuid before being saved
 * and queued for the UI.
 */
package unnamed;

import android.text.TextUtils;

public class TextMsgHandler implements MessageHandler {

    /**
     * Shared client that gives the uid, stamps and uuids and takes saves and acks.
     */
    private ImClient imManager = null;

    public TextMsgHandler(ImClient manager) {
        imManager = manager;
    }

    /**
     * 发送消息的入口函数
     */
    @Override
    public int send (IMMessage message) {
        // Only the group path passes groupName on. On the direct path, a 0 peerAppId is
        // overwritten in the caller's message with the login port.
        if (!message.isGroup) {
            if (message.peerAppId == 0) {
                // 获取RelayAppid
                message.peerAppId = LoginSession.getInstance().getPort();
            }
            return sendDirect(message.peerAppId, message.chatId, message.extension, (TextInfo) message.body);

        } else {
            return sendGroup(message.chatId, message.groupName, message.extension, (TextInfo)message.body);
        }
    }

    @Override
    public int resend(MsgInfo msgInfo) {
        // Reuses the stored record, including its font fields. It bypasses the isNearLastStamp
        // check and the length limit, and always returns 0.
        msgInfo.sstamp = imManager.getSStamp(System.currentTimeMillis());
        dispatch(msgInfo);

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
            ImLog.debug("TextMsgHandler.onRecvMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);
            return;
        }

        // 发送消息送达信令
        msgInfo.flag = -1;
        // Created with this handler instead of the ImClient, and posted before the save.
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
            ImLog.debug("TextMsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);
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


    public int sendDirect(short peerAppid, long toUid, String extension, TextInfo text) {
        long now = System.currentTimeMillis();
        if (imManager.isNearLastStamp(now)) {
            // Checked first, so a throttled call with empty text still returns 4.
            return 4;
        }

        // A null TextInfo, or a null or empty text, returns 1.
        if (text == null || TextUtils.isEmpty(text.text)) {
            return 1;
        }

        // 判断消息长度是否超过限制
        if (text.text.length() >= 500) {
            // Length is counted in UTF-16 chars: 499 is accepted and 500 returns 2.
            return 2;
        }

        MsgInfo msgInfo = buildMessage(text);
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
     * Shared by first sends and resend. The message task goes first, then the save, then the
     * payload, all from the same record.
     */
    private void dispatch(MsgInfo msgInfo) {
        ImLog.debug("TextMsgHandler.sendTextDefault, category=" + msgInfo.category + ", msgUuid=" + msgInfo.msgUuid +
                ", toAppid=" + msgInfo.peerAppid + ", toUid=" + msgInfo.slId + ", text=" + msgInfo.content);

        msgInfo.fileStatus = 3;
        msgInfo.msgStatus = 4;
        msgInfo.flag = -1;
        submitTask(msgInfo, true);

        // 保存消息
        imManager.updateRecentInfo(msgInfo);


        PimTextInfo p = new PimTextInfo();
        p.setAppId(LoginSession.getInstance().getPort());
        // encodeText is given the plain content and reserve32_3, the cipherType copied from
        // TextInfo, and its result becomes the packet text.
        p.text = MessageConverter.encodeText(msgInfo.content, msgInfo.reserve32_3);
        // content_reserve1 is set to "" for new sends, so fontName is empty.
        p.fontName = msgInfo.content_reserve1;
        // For new sends, buildMessage sets reserve32_1 to 13 and reserve32_2 to 0, so fontSize
        // is 13 and bold is false.
        p.fontSize = msgInfo.reserve32_1;
        p.bold = (msgInfo.reserve32_2 != 0);
        // cipherType is stored as an int in reserve32_3 and narrowed to short here.
        p.cipherType = (short) msgInfo.reserve32_3;

        sendPacket(msgInfo, p.marshall());
    }

    /**
     * Category 1 posts SendDataTask and any other value posts DispatchDataTask.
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


    /**
     * Applies the same checks in the same order as sendDirect. It also stores groupName on the
     * record, which sendDirect does not.
     */
    public int sendGroup(long groupId, String groupName, String extension, TextInfo text) {
        long now = System.currentTimeMillis();
        if (imManager.isNearLastStamp(now)) {
            return 4;
        }

        if (text == null || TextUtils.isEmpty(text.text)) {
            return 1;
        }

        // 判断消息长度是否超过限制
        if (text.text.length() >= 500) {
            return 2;
        }

        MsgInfo msgInfo = buildMessage(text);
        msgInfo.recver = groupId;
        msgInfo.slId = groupId;
        msgInfo.category = 2;
        msgInfo.extension = extension;
        msgInfo.groupName = groupName;

        // 发送消息
        dispatch(msgInfo);

        // 记录发送本条消息的时间戳
        imManager.setLastStamp(now);

        return 0;
    }

    /**
     * Requires text to be non-null, which the callers' checks guarantee. cipherType is copied into
     * reserve32_3 and the text into content.
     */
    private MsgInfo buildMessage(TextInfo text) {
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.msgtype = 1;
        msgInfo.sender = imManager.getMyUid();
        msgInfo.sstamp = imManager.getSStamp(System.currentTimeMillis());
        msgInfo.fromName = LoginSession.getInstance().getSessionId();

        msgInfo.msgUuid = imManager.newMsgUuid();
        msgInfo.dir = 0;

        // These defaults become the packet's fontSize, bold and fontName fields in dispatch.
        msgInfo.reserve32_1 = 13;
        msgInfo.reserve32_2 = 0;
        msgInfo.reserve32_3 = text.cipherType;
        msgInfo.content = text.text;
        msgInfo.content_reserve1 = "";
        return msgInfo;
    }
}
