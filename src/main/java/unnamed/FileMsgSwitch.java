package unnamed;

import android.text.TextUtils;

import java.io.File;

/**
 * 公众号文件消息处理器。 <br>
 */
public class FileMsgSwitch implements PubMessageHandler {

    /**
     * 上下文。
     */
    private PubMgr context = null;


    /**
     * 构造器。
     *
     * @param ctx 上下文
     */
    public FileMsgSwitch(PubMgr ctx) {
        context = ctx;
    }

    public PubMgr getContext() {
        return this.context;
    }

    @Override
    public int sendMessage(PubMessage msg) {
        return doSend(msg);
    }

    @Override
    public int resendMessage(PubMsgInfo info) {
        // The local file at info.content must still exist; if not, 3 is returned and the message
        // is left unchanged.
        File local = new File(info.content);

        if (!local.exists()) {
            // 文件不存在
            return 3;
        }

        info.sstamp = context.getSStamp(System.currentTimeMillis());
        // 重新发送文件消息
        sendFileMsg(info);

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
            PubLog.info("FileMsgSwitch.onRecvMessage, duplicate msg, uuid="
                    + info.msgUuid + ", msgid=" + info.msgId);

        } else {
            // 附件的本地存储路径：最终路径，不是临时路径
            info.content = context.getVoiceDir()
                    + FileUtils.getFileName(info.contentReserve3);
            // 收到状态
            info.flag = 4095;
            info.fileStatus = 11;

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
            return 4;

        }

        // The cast requires msg.body to be an FileMsgArgs.
        FileMsgArgs body = (FileMsgArgs) msg.body;

        // 获取消息附件大小
        long size = body.size;

        // With no url the file is sent from disk. It must exist and be at most 31457280 bytes (30
        // x 1024 x 1024, 30 MiB), and size is read from the file. With a url, only a non-empty
        // path is required and body.size is used as given.
        if (!hasText(body.url)) {
            // 文件不存在，返回失败
            File local = new File(body.path);

            if (!local.exists()) {
                return 3;
            }

            size = local.length();
            if (local.length() > 31457280L) {
            /*
             * 文件大小超过限制。
             */
                return 5;

            }
        } else {
            // 首先检查文件路径是否为空
            if (TextUtils.isEmpty(body.path)) {
                return 14;
            }

            size = body.size;
        }

        // 构建消息
        PubMsgInfo info = buildMessage((FileMsgArgs) msg.body, size);

        info.pubUid = msg.pubUid;
        info.peerUid = msg.peerUid;
        info.category = msg.category;
        info.extension = msg.extension;

        // 发送文件消息
        sendFileMsg(info);

        // 记录时间
        context.setLastServerTime(now);

        return 0;

    }

    /**
     * 内部处理消息发送结果。
     *
     * @param status 发送结果
     * @param info   消息
     */
    public void handleStatus(int status, PubMsgInfo info) {
        // Only 3 and 4 are handled; any other status leaves info unchanged. 3 marks the message
        // failed, reports it and posts a PubSendStateTask. 4 means the upload finished, so the packet is
        // sent.
        if (status == 3) {
            // 文件不存在
            info.msgStatus = 4;
            info.fileStatus = 3;
            info.flag = 6;
            // 更新状态
            ReportRunnable task = new ReportRunnable(info);
            PubWorker.getInstance().post(task);

            PubSendStateTask ack = new PubSendStateTask(context, info.msgUuid, 4, 3);
            PubWorker.getInstance().post(ack);

            // 埋点统计
            TimingTracker.recordEvent("sender", "cmid", info.msgUuid);

        } else if (status == 4) {
            // 上传成功
            info.msgStatus = 3;
            info.fileStatus = 4;
            info.flag = 4095;

            // 更新状态
            ReportRunnable task = new ReportRunnable(info);
            PubWorker.getInstance().post(task);

            // 投递报文
            sendPacket(info);

        }
    }

    /**
     * 发送文件消息。
     *
     * @param out 消息
     */
    private void sendFileMsg(PubMsgInfo out) {
        // 文件地址为空说明文件还未上传，需先上传；否则直接发送消息
        boolean existing = hasText(out.contentReserve3);

        // An empty contentReserve3 (the url) means the file is not uploaded yet, giving fileStatus
        // 1 and an upload. Otherwise fileStatus is 4 and the packet is sent at once.
        out.msgStatus = 3;
        out.flag = 4095;

        if (!existing) {
            out.fileStatus = 1;
        } else {
            out.fileStatus = 4;
        }

        // 存入数据库
        SingleMsgTask sendTask = new SingleMsgTask(context, out, true);
        PubWorker.getInstance().post(sendTask);

        // The message is stored before the upload is submitted; handleStatus later updates this
        // same info object.
        context.saveMsgToDb(out);

        if (!existing) {
            // 上传附件
            short appId = LoginSession.getInstance().getPort();

            UploadPubFileTask task = new UploadPubFileTask(this, out,
                    context.getPubUid(), appId, LoginSession.getInstance()
                    .getImei());

            TaskScheduler.getInstance().post(task);

        } else {
            // 已有文件地址，直接投递报文
            sendPacket(out);
        }

    }

    /**
     * 发送消息。
     *
     * @param out 消息
     */
    public void sendPacket(PubMsgInfo out) {
        PPubFileInfo info = new PPubFileInfo();
        info.setAppId(LoginSession.getInstance().getPort());
        info.url = out.contentReserve3;
        info.id = out.reserveString1;
        info.name = out.contentReserve1;
        info.format = out.contentReserve2;
        // The cast keeps only the low 32 bits of reserve64_1. Files read from disk are capped at
        // 30 MiB in doSend, so their size fits.
        info.size = (int) out.reserve64_1;
        info.token = out.reserveString3;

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
     * 判断是否有文本。
     *
     * @param text 文本
     * @return 是否非空
     */
    private boolean hasText(String text) {
        // Returns false for null and for the empty string.
        if (text != null && !TextUtils.isEmpty(text)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 构建公众号消息。
     *
     * @param mail 消息体
     * @param size 附件大小
     * @return 公众号消息
     */
    private PubMsgInfo buildMessage(FileMsgArgs mail, long size) {
        PubMsgInfo msg = new PubMsgInfo();

        // 基本属性
        msg.msgType = 8;
        msg.sender = context.getPubUid();
        msg.sstamp = context.getSStamp(System.currentTimeMillis());
        msg.fromName = LoginSession.getInstance().getSessionId();
        msg.msgUuid = context.genUuid();
        msg.dir = 0;
        // 内容属性
        msg.content = mail.path;
        msg.contentReserve1 = mail.name;
        msg.contentReserve2 = mail.format;
        msg.contentReserve3 = mail.url;
        msg.reserveString3 = mail.token;
        msg.reserve64_1 = size;

        return msg;

    }

}
