/*
 * Sends and receives emotion messages for a PubMgr context. doSend checks the send interval,
 * builds a PubMsgInfo with the name in content and the category and type in contentReserve1 and
 * contentReserve2, passes it to sendPacket, and then records the send time. sendPacket sets the
 * send status, saves the record through a SingleMsgTask and saveMsgToDb, marshals a
 * PPubEmotionInfo from the same fields, and posts a SendPacketTask. resendMessage refreshes the
 * stamp and repeats sendPacket. onRecvMessage skips a uuid that is already stored.
 */
package unnamed;

/**
 * 公众号表情消息处理器。 <br>
 */
public class EmotionMsgSwitch implements PubMessageHandler {
    /**
     * 上下文。
     */
    private PubMgr context = null;

    /**
     * 构造器。
     *
     * @param ctx 上下文
     */
    public EmotionMsgSwitch(PubMgr ctx) {
        context = ctx;
    }

    @Override
    public int sendMessage(PubMessage msg) {

        return doSend(msg);
    }

    @Override
    public int resendMessage(PubMsgInfo info) {
        info.sstamp = context.getSStamp(System.currentTimeMillis());
        // 开始真正下发消息
        sendPacket(info);
        return 0;
    }

    @Override
    public void onRecvMessage(PubMsgInfo info) {
        // 去重判断
        Object existing = PubDBService.getInstance()
                .getMsgDao().getMsg(info.msgUuid);

        if (existing != null) {
            // 重复消息：回复ACK
            context.ackMsg(info.msgId, info.sender, info.category);
            // 记录日志
            PubLog.info("EmotionMsgSwitch.onRecvMessage, duplicate msg, uuid="
                    + info.msgUuid + ", msgId=" + info.msgId);

        } else {
            info.fileStatus = 14;
            info.flag = 4095;

            // On receive, the task gets this handler rather than the context. It is posted before
            // saveMsgToDb, the same order the send path uses.
            SingleMsgTask sendTask = new SingleMsgTask(this, info);

            PubWorker.getInstance().post(sendTask);

            // 保存消息
            context.saveMsgToDb(info);

            context.addPendingMsg(MessageCodec.toOutMessage(info));

        }

    }

    @Override
    public void ackMessage(long msgId, long replyUid, int origType) {
        context.ackMsg(msgId, replyUid, origType);
    }

    /**
     * 实际执行发送消息。
     *
     * @param msg 消息
     * @return 发送状态，0：成功，其它值：失败
     */
    public int doSend(PubMessage msg) {
        long now = System.currentTimeMillis();

        // 时间校验，发送过于频繁时拒绝
        if (context.isNearServerTime(now)) {
            // A rejected call returns 4 before anything is built, so setLastServerTime is not
            // reached.
            return 4;

        }

        // 构建消息
        PubMsgInfo info = buildMessage((EmotionMsgArgs) msg.body);
        info.pubUid = msg.pubUid;
        info.peerUid = msg.peerUid;
        info.category = msg.category;
        info.extension = msg.extension;

        // 开始真正下发消息
        sendPacket(info);

        // 记录时间
        context.setLastServerTime(now);

        // The return is 0 once sendPacket has queued the tasks and the time is recorded; the
        // outcome of the posted tasks does not change it.
        return 0;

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
        PPubEmotionInfo info = new PPubEmotionInfo();
        info.setAppId(LoginSession.getInstance().getPort());
        // category, type and name are read back from contentReserve1, contentReserve2 and content,
        // the slots buildMessage filled.
        info.category = out.contentReserve1;
        info.type = out.contentReserve2;
        info.name = out.content;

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
     * @param mail 消息体
     * @return 公众号消息
     */
    private PubMsgInfo buildMessage(EmotionMsgArgs mail) {
        PubMsgInfo msg = new PubMsgInfo();

        // 基本属性
        msg.msgType = 11;
        // The sender is the context's pub uid. genUuid supplies the msgUuid that onRecvMessage
        // uses as its duplicate key.
        msg.sender = context.getPubUid();
        msg.sstamp = context.getSStamp(System.currentTimeMillis());
        msg.fromName = LoginSession.getInstance().getSessionId();
        msg.msgUuid = context.genUuid();
        msg.dir = 0;
        // 内容属性
        msg.content = mail.name;
        msg.contentReserve1 = mail.category;
        msg.contentReserve2 = mail.type;

        return msg;

    }

}
