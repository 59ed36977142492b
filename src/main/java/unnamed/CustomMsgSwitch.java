/*
 * Sends and receives custom template messages, which carry content, a template name, a title, a
 * link and a link name. sendMessage checks the send interval and builds a PubMsgInfo that holds
 * the template data in its reserve fields. sendPacket sets the send status, saves the record
 * through a posted SingleMsgTask and saveMsgToDb, then marshals a PPubCustomInfo and posts it as a
 * SendPacketTask. resendMessage gives the record a new server stamp and runs sendPacket again.
 * onRecvMessage drops any uuid already in the message DAO, and otherwise stores the message and
 * queues it as pending.
 */
package unnamed;

/**
 * 自定义消息处理器。 <br>
 */
public class CustomMsgSwitch implements PubMessageHandler {

    /**
     * 上下文。
     */
    private PubMgr context = null;

    /**
     * 构造器。
     *
     * @param ctx 上下文
     */
    public CustomMsgSwitch(PubMgr ctx) {
        context = ctx;
    }

    @Override
    public int sendMessage(PubMessage msg) {
        int status = 0;
        long now = System.currentTimeMillis();

        // 时间校验，发送过于频繁时拒绝
        if (context.isNearServerTime(now)) {
            // 4 is the rejection status, returned when isNearServerTime reports that this call is
            // too close to the last send; nothing is built or stored.
            status = 4;

        } else {
            // 构建消息
            PubMsgInfo info = buildMessage((CustomMsgArgs) msg.body);
            // The routing fields come from the caller's PubMessage, not from buildMessage, so they
            // must be copied before sendPacket saves the record.
            info.category = msg.category;
            info.pubUid = msg.pubUid;
            info.peerUid = msg.peerUid;
            info.extension = msg.extension;

            // 开始真正下发消息
            sendPacket(info);
        }

        return status;

    }

    @Override
    public int resendMessage(PubMsgInfo info) {
        // Only the server stamp is refreshed. The stored uuid and content fields are reused, and
        // sendPacket saves the record again before posting it.
        info.sstamp = context.getSStamp(System.currentTimeMillis());
        // 开始真正下发消息
        sendPacket(info);
        return 0;
    }

    @Override
    public void onRecvMessage(PubMsgInfo message) {
        // 去重判断
        Object existing = PubDBService.getInstance()
                .getMsgDao().getMsg(message.msgUuid);

        // A uuid already in the message DAO means the message was stored before, so it is only
        // acknowledged again and logged, not saved or queued a second time.
        if (existing != null) {
            // 重复消息：回复ACK
            context.ackMsg(message.msgId, message.sender, message.category);
            // 记录日志
            PubLog.info("CustomMsgHandler.onRecMessage, duplicate msg, uuid="
                    + message.msgUuid + ", msgId=" + message.msgId);

        } else {
            message.fileStatus = 14;
            message.flag = 4095;

            SingleMsgTask sendTask = new SingleMsgTask(this, message);

            PubWorker.getInstance().post(sendTask);

            // 保存消息
            context.saveMsgToDb(message);

            // The pending copy is queued only after the received message has been saved.
            context.addPendingMsg(MessageCodec.toOutMessage(message));

        }

    }

    @Override
    public void ackMessage(long msgId, long replyUid, int category) {
        context.ackMsg(msgId, replyUid, category);
    }

    /**
     * 发送消息。
     *
     * @param out 消息
     */
    private void sendPacket(PubMsgInfo out) {
        out.msgStatus = 3;
        out.fileStatus = 4;
        out.flag = 4095;

        // 存入数据库
        SingleMsgTask sendTask = new SingleMsgTask(context, out, true);
        PubWorker.getInstance().post(sendTask);

        context.saveMsgToDb(out);

        // 发送消息
        PPubCustomInfo info = new PPubCustomInfo();
        info.setAppId(LoginSession.getInstance().getPort());
        // These fields are read back in the slots buildMessage wrote: contentReserve1 to 3 hold
        // template name, title and link, and reserveString1 holds the link name. Changing one side
        // without the other mixes up the payload.
        info.templateName = out.contentReserve1;
        info.contentTitle = out.contentReserve2;
        info.link = out.contentReserve3;
        info.content = out.content;
        info.linkName = out.reserveString1;

        sendPayload(out, info.marshall());

    }

    /**
     * 投递负载。
     *
     * @param out     消息
     * @param payload 负载
     */
    private void sendPayload(PubMsgInfo out, byte[] payload) {
        PubInfo st = MessageCodec.toStatusSummary(out);
        SendPacketTask task = new SendPacketTask(context, st, payload);

        PubWorker.getInstance().post(task);

    }

    /**
     * 构建公众号消息。
     *
     * @param body 消息体
     * @return 公众号消息
     */
    private PubMsgInfo buildMessage(CustomMsgArgs body) {
        PubMsgInfo info = new PubMsgInfo();

        // 基本属性
        info.msgType = 13;
        info.sender = LoginSession.getInstance().getUid();
        info.sstamp = context.getSStamp(System.currentTimeMillis());
        info.fromName = LoginSession.getInstance().getSessionId();
        info.msgUuid = context.genUuid();
        info.dir = 0;
        // 内容属性
        info.content = body.content;
        info.contentReserve1 = body.templateName;
        info.contentReserve2 = body.contentTitle;
        info.contentReserve3 = body.link;
        info.reserveString1 = body.linkName;

        return info;
    }

}
