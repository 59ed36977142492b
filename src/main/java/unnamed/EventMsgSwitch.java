/*
 * Creates and receives event messages that carry a text and a type. doSend checks the send
 * interval, builds a PubMsgInfo with the text in content and the type in contentReserve1, and then
 * records the send time. sendPacket gives the record msgStatus 5 and saves it through a posted
 * SingleMsgTask and saveMsgToDb; it marshals no payload and posts no SendPacketTask. resendMessage
 * refreshes the stamp and saves the record again. onRecvMessage skips a uuid that is already
 * stored and otherwise saves the message and queues it as pending.
 */
package unnamed;

/**
 * 事件消息处理器。 <br>
 */
public class EventMsgSwitch implements PubMessageHandler {
    /**
     * 上下文。
     */
    private PubMgr context = null;

    /**
     * 构造器。
     *
     * @param ctx 上下文
     */
    public EventMsgSwitch(PubMgr ctx) {
        context = ctx;
    }

    @Override
    public int sendMessage(PubMessage msg) {

        return doSend(msg);
    }

    @Override
    public int resendMessage(PubMsgInfo info) {
        info.sstamp = context.getSStamp(System.currentTimeMillis());
        // 重新保存消息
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
            PubLog.info("EventMsgSwitch.onRecvMessage, duplicate msg, uuid="
                    + info.msgUuid + ", msgId=" + info.msgId);

        } else {
            info.fileStatus = 14;
            info.flag = 4095;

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
            // A rejected call returns 4 and leaves the last server time as it was.
            return 4;

        }

        // 构建消息
        PubMsgInfo info = buildMessage((EventMsgArgs) msg.body);
        // The extension and routing fields come from the caller's PubMessage and must be set
        // before sendPacket stores the record.
        info.extension = msg.extension;

        info.pubUid = msg.pubUid;
        info.peerUid = msg.peerUid;
        info.category = msg.category;
        // 保存消息
        sendPacket(info);

        // 记录时间
        context.setLastServerTime(now);

        // 0 is returned once the save task is posted; it does not wait for that task to finish.
        return 0;

    }

    /**
     * 设置状态并保存事件消息。
     *
     * @param out 消息
     */
    private void sendPacket(PubMsgInfo out) {
        // msgStatus 5 differs from the 3 that the packet-sending handlers set, because this record
        // is only stored and is not sent as a packet.
        out.msgStatus = 5;
        out.fileStatus = 4;
        out.flag = 4095;

        // 存入数据库
        SingleMsgTask sendTask = new SingleMsgTask(context, out, true);
        PubWorker.getInstance().post(sendTask);

        context.saveMsgToDb(out);

    }

    /**
     * 构建事件消息。
     *
     * @param mail 消息体
     * @return 公众号消息
     */
    private PubMsgInfo buildMessage(EventMsgArgs mail) {
        PubMsgInfo msg = new PubMsgInfo();

        // 基本属性
        msg.msgType = 12;
        msg.sender = context.getPubUid();
        msg.sstamp = context.getSStamp(System.currentTimeMillis());
        msg.fromName = LoginSession.getInstance().getSessionId();
        // genUuid supplies the msgUuid that onRecvMessage uses as its duplicate key.
        msg.msgUuid = context.genUuid();
        msg.dir = 0;

        // 内容属性
        msg.content = mail.text;
        msg.contentReserve1 = mail.type;

        return msg;

    }

}
