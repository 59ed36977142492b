/*
 * Sends and receives file messages for an ImClient. Outgoing files come in through send, which
 * uses sendFileWithAppId for one-to-one chats (category 1) or sendFile for groups (category 2).
 * Both validate the file, build a MsgInfo and hand it to dispatch. dispatch records the message
 * through a send task, then either posts an UploadFileTask, whose outcome returns through
 * onUploadResult, or calls sendPacket, which marshals a PimFileInfo onto a ProtoWorker data task.
 * Incoming messages are dropped as duplicates by uuid, or are given a path under the IM folder and
 * queued as pending.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;

public class FileMessageHandler
        implements MessageHandler
{
    private ImClient manager = null;

    public FileMessageHandler(ImClient manager)
    {
        this.manager = manager;
    }

    /**
     * A peer app id of 0 is replaced by the login port before a one-to-one send; group sends carry
     * no peer app id. The body must be an ImFileInfo, or the cast throws.
     */
    @Override
    public int send(IMMessage imMsg)
    {
        int ret = 0;
        if (!imMsg.isGroup)
        {
            if (imMsg.peerAppId == 0) imMsg.peerAppId = LoginSession.getInstance().getPort();
            ret = sendFileWithAppId(imMsg.peerAppId, imMsg.chatId, imMsg.extension, (ImFileInfo)imMsg.body);
        }
        else
        {
            ret = sendFile(imMsg.chatId, imMsg.extension, (ImFileInfo)imMsg.body);
        }
        return ret;
    }

    @Override
    public int resend(MsgInfo msg)
    {
        // Returns 3 without sending when the local file named in content is gone. Unlike the send
        // methods, resend skips the isNearLastStamp check and only takes a fresh send stamp before
        // dispatch.
        if (!new File(msg.content).exists())
        {
            return 3;
        }

        msg.sstamp = manager.getSStamp(System.currentTimeMillis());
        dispatch(msg);
        return 0;
    }

    @Override
    public void onRecvMessage(MsgInfo msg)
    {
        // Duplicates are found by uuid in the MsgStore; a duplicate only gets a status update
        // and is not saved again.
        if (ImDBService.getInstance().getMsgStore().getMsgByUuid(msg.msgUuid) != null)
        {
            manager.ackOne(1, msg.msgId);
            ImLog.debug("FileMsgHandler.onRecvMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgid=" + msg.msgId);
            return;
        }

        // content is replaced with this device's target path: the IM folder plus the file name
        // taken from content_reserve3.
        msg.content = manager.getImFolder() + FileUtils.getFileName(msg.content_reserve3);
        msg.flag = -1;
        msg.fileStatus = 11;
        SendC2CMsgTask task = new SendC2CMsgTask(this, msg);
        ProtoWorker.getInstance().post(task);

        manager.updateRecentInfo(msg);
        manager.addPendingMsg(MessageConverter.toContent(msg));
    }

    @Override
    public void onRecvGroupMessage(MsgInfo msg)
    {
        // Group duplicates are looked up in the GroupMsgCache, not the MsgStore used for
        // non-group messages.
        if (ImDBService.getInstance().getGroupMsgCache().getMsgByUuid(msg.msgUuid) != null)
        {
            manager.ackOne(2, msg.msgId);
            ImLog.debug("FileMsgHandler.onRecvMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgid=" + msg.msgId);
            return;
        }

        msg.content = (manager.getImFolder() + FileUtils.getFileName(msg.content_reserve3));
        msg.flag = -1;
        msg.fileStatus = 11;

        SendGroupMsgTask task = new SendGroupMsgTask(this, msg);
        ProtoWorker.getInstance().post(task);

        manager.updateRecentInfo(msg);
        manager.addPendingMsg(MessageConverter.toContent(msg));
    }

    @Override
    public void onStatus(int status, long msgId)
    {
        manager.ackOne(status, msgId);
    }

    public int sendFileWithAppId(short appId, long recver, String extension, ImFileInfo p)
    {
        long now = System.currentTimeMillis();
        // A send too close to the last one returns 4 before any file is touched. The stamp is set
        // only after dispatch, so sends refused by validation do not delay the next one.
        if (manager.isNearLastStamp(now))
        {
            return 4;
        }

        // Without type text, the file must exist locally (else 3) and be at most 31457280 bytes
        // (else 5); its length goes to duration, which is later sent as the size. With type text,
        // only a non-empty url is required (else 14).
        if (!hasText(p.type))
        {
            File file = new File(p.url);
            if (!file.exists())
            {
                return 3;
            }
            p.duration = ((int)file.length());
            if (file.length() > 31457280L)
            {
                return 5;
            }
        }
        else if (TextUtils.isEmpty(p.url))
        {
            return 14;
        }

        MsgInfo msg = buildMessage(p);
        msg.recver = recver;
        msg.slId = recver;
        msg.peerAppid = appId;
        msg.category = 1;
        msg.extension = extension;
        dispatch(msg);
        manager.setLastStamp(now);
        return 0;
    }

    /**
     * The message is stored in its sending state and the recent list is updated before any upload
     * or packet. Text in content_reserve3 (the type set by buildMessage) means the packet goes out
     * now with fileStatus 4. Otherwise fileStatus 1 is set, and an UploadFileTask reports back
     * through onUploadResult.
     */
    private void dispatch(MsgInfo msg)
    {
        boolean hasLocalFile = hasText(msg.content_reserve3);
        msg.msgStatus = 3;
        msg.flag = -1;
        msg.fileStatus = hasLocalFile ? 4 : 1;
        submitTask(msg, true);
        manager.updateRecentInfo(msg);
        if (!hasLocalFile)
        {
            short appId = LoginSession.getInstance().getPort();
            UploadFileTask task = new UploadFileTask(this, msg, msg.sender, appId, LoginSession.getInstance().getImei());
            TaskScheduler.getInstance().post(task);
        }
        else
        {
            sendPacket(msg);
        }
    }

    /**
     * Maps the generic MsgInfo slots back onto PimFileInfo, the reverse of buildMessage. Category
     * 1 posts a SendDataTask and any other value a DispatchDataTask.
     */
    public void sendPacket(MsgInfo msg)
    {
        PimFileInfo fileInfo = new PimFileInfo();
        fileInfo.setAppId(LoginSession.getInstance().getPort());
        fileInfo.url = msg.content_reserve3;
        fileInfo.id = msg.reserve_string1;
        fileInfo.name = msg.content_reserve1;
        fileInfo.format = msg.content_reserve2;
        fileInfo.size = ((int)msg.reserve64_1);
        fileInfo.token = msg.reserve_string3;

        MsgSummary summary = MessageConverter.toSummary(msg);
        if (msg.category == 1)
        {
            SendDataTask task = new SendDataTask(manager, summary, fileInfo.marshall());
            ProtoWorker.getInstance().post(task);
        }
        else
        {
            DispatchDataTask task = new DispatchDataTask(manager, summary, fileInfo.marshall());
            ProtoWorker.getInstance().post(task);
        }
    }

    /**
     * Only codes 3 and 4 act. Code 3 stores msgStatus 4, fileStatus 3 and flag 6, refreshes the
     * chat, posts a ReportTask and records a timing event, without sending the packet. Code 4
     * stores the sending state again and calls sendPacket.
     */
    public void onUploadResult(int code, MsgInfo msg)
    {
        if (code == 3)
        {
            msg.msgStatus = 4;
            msg.fileStatus = 3;
            msg.flag = 6;
            if (msg.category == 1)
            {
                SendC2CMsgTask task = new SendC2CMsgTask(msg);
                ProtoWorker.getInstance().post(task);
            }
            else
            {
                SendGroupMsgTask task = new SendGroupMsgTask(msg);
                ProtoWorker.getInstance().post(task);
            }
            manager.refreshChatInfo(msg);
            ReportTask task = new ReportTask(manager, msg.msgUuid, 4, 3);
            ProtoWorker.getInstance().post(task);
            TimingTracker.recordEvent("sender", "cmid", msg.msgUuid);
        }
        else if (code == 4)
        {
            msg.msgStatus = 3;
            msg.fileStatus = 4;
            msg.flag = -1;
            if (msg.category == 1)
            {
                SendC2CMsgTask task = new SendC2CMsgTask(msg);
                ProtoWorker.getInstance().post(task);
            }
            else
            {
                SendGroupMsgTask task = new SendGroupMsgTask(msg);
                ProtoWorker.getInstance().post(task);
            }
            sendPacket(msg);
        }
    }

    public ImClient getManager()
    {
        return manager;
    }

    /**
     * Group version of sendFileWithAppId, with the same checks and return codes, using category 2.
     */
    public int sendFile(long recver, String extension, ImFileInfo p)
    {
        long now = System.currentTimeMillis();
        if (manager.isNearLastStamp(now))
            return 4;

        if (!hasText(p.type))
        {
            File file = new File(p.url);
            if (!file.exists())
                return 3;

            p.duration = ((int)file.length());
            if (file.length() > 31457280L)
                return 5;
        }
        else if (TextUtils.isEmpty(p.url))
        {
            return 14;
        }

        MsgInfo msg = buildMessage(p);
        msg.recver = recver;
        msg.slId = recver;
        msg.category = 2;
        msg.extension = extension;
        dispatch(msg);
        manager.setLastStamp(now);
        return 0;
    }

    private boolean hasText(String localPath)
    {
        return (localPath != null) && (!TextUtils.isEmpty(localPath));
    }

    /**
     * The slots written here are the ones dispatch and sendPacket read back, so moving a field to
     * another slot must be done in all three.
     */
    private MsgInfo buildMessage(ImFileInfo p)
    {
        MsgInfo msg = new MsgInfo();
        msg.msgtype = 8;
        msg.sender = manager.getMyUid();
        msg.sstamp = manager.getSStamp(System.currentTimeMillis());
        msg.fromName = LoginSession.getInstance().getSessionId();
        msg.msgUuid = manager.newMsgUuid();
        msg.dir = 0;

        msg.content = p.url;
        msg.content_reserve1 = p.name;
        msg.content_reserve2 = p.thumbUrl;
        msg.content_reserve3 = p.type;
        msg.reserve64_1 = p.duration;
        msg.reserve_string3 = p.extra;
        return msg;
    }

    private void submitTask(MsgInfo msg, boolean timeout)
    {
        if (msg.category == 1)
        {
            SendC2CMsgTask task = new SendC2CMsgTask(manager, msg, timeout);
            ProtoWorker.getInstance().post(task);
        }
        else
        {
            SendGroupMsgTask task = new SendGroupMsgTask(manager, msg, timeout);
            ProtoWorker.getInstance().post(task);
        }
    }
}
