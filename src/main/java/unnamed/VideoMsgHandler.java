/*
 * Handles video chat messages. On send, a local mp4 without a URL is checked, turned into a
 * MsgInfo and posted to ProtoWorker, then uploaded by UploadVideoTask; the upload outcome comes
 * back through onUploadResult, which either marks the message failed or sends it on with
 * sendToServer. A video that already has a URL skips the checks and upload and goes straight to
 * sendToServer. Incoming messages are checked against the message store by uuid, given local file
 * paths and queued for download. Message type, direction and status are read and written through
 * numeric codes on MsgInfo.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

public class VideoMsgHandler implements MessageHandler {

    private ImClient context = null;

    public VideoMsgHandler(ImClient context) {
        this.context = context;
    }

    public ImClient getContext() {
        return context;
    }

    /**
     * 发送消息。
     *
     * @return 0 on success; 4 if sent too soon after the previous message; 3 file missing; 5 file too large;
     * 6 not an mp4 file; 12 empty file; 14 no video path; 15 video longer than 15 s; 16 video shorter than 1 s.
     */
    @Override
    public int send(IMMessage msg) {
        ImLog.info("VideoMsgHandler.sendMessage msg: " + msg);
        // Group messages always carry peerAppId 0; a one-to-one message left at 0 takes the login
        // session's port.
        if (msg.isGroup) {
            msg.peerAppId = 0;
        } else {
            if (msg.peerAppId == 0) {
                msg.peerAppId = LoginSession.getInstance().getPort();
            }
        }
        return sendVideo(msg.peerAppId, msg.chatId, msg.extension,
                (VideoInfo) msg.body, msg.isGroup);
    }

    @Override
    public int resend(MsgInfo info) {
        ImLog.info("VideoMsgHandler.resendMessage info: " + info);
        int ret = 0;
        // Resend needs the local video at content_reserve2 to exist, else returns 3. It uploads
        // again only when the screenshot URL (content_reserve1) is empty; if a screenshot URL
        // exists, the message is sent straight to the server.
        File f = new File(info.content_reserve2);
        if (!f.exists()) {
            ret = 3;
        } else {
            // The message gets a fresh send stamp from the current time, so a resent message is
            // not ordered by its first attempt.
            info.sstamp = context.getSStamp(System.currentTimeMillis());
            dispatchMessage(info, TextUtils.isEmpty(info.content_reserve1));
        }
        return ret;
    }

    @Override
    public void onRecvMessage(MsgInfo msg) {
        onReceive(msg, false);
    }

    @Override
    public void onRecvGroupMessage(MsgInfo msg) {
        onReceive(msg, true);
    }

    @Override
    public void onStatus(int status, long stamp) {

        context.ackOne(status, stamp);
    }

    public void onUploadResult(int error, MsgInfo info) {
        ImLog.debug("VideoMsgHandler.onUploadRes, msginfo=" + info.toString());
        // Only error codes 3 and 4 are handled; any other code leaves the message unchanged. Code
        // 3 marks it failed (msgStatus 4, fileStatus 3, flag 6), posts the updated message,
        // refreshes the recent list and reports the failure under codes 4 and 3.
        if (error == 3) {
            // upload failed
            info.msgStatus = 4;
            info.fileStatus = 3;
            info.flag = 6;
            if (info.category == 1) {
                SendC2CMsgTask task = new SendC2CMsgTask(info);
                ProtoWorker.getInstance().post(task);
            } else {
                SendGroupMsgTask task = new SendGroupMsgTask(info);
                ProtoWorker.getInstance().post(task);
            }
            context.updateRecentInfo(info);
            ReportTask task = new ReportTask(context, info.msgUuid, 4, 3);
            ProtoWorker.getInstance().post(task);
            TimingTracker.recordEvent("sender", "cmid", info.msgUuid);
        } else if (error == 4) {
            // upload succeeded: move the local files into the IM folder
            String imFolder = context.getImFolder();

            // Both files are copied into the IM folder under the file names taken from the remote
            // video and screenshot URLs. The local paths are then pointed at these copies.
            FileUtils.copyFile(info.content_reserve2, imFolder + FileUtils.getFileName(info.content));
            FileUtils.copyFile(info.content_reserve3, imFolder + FileUtils.getFileName(info.content_reserve1));

            info.content_reserve2 = imFolder + FileUtils.getFileName(info.content);
            info.content_reserve3 = imFolder + FileUtils.getFileName(info.content_reserve1);
            // These are the same statuses dispatchMessage sets for a video that needs no upload,
            // so both paths reach sendToServer in the same state.
            info.msgStatus = 3;
            info.fileStatus = 4;

            info.flag = -1;
            if (info.category == 1) {
                SendC2CMsgTask task = new SendC2CMsgTask(info);
                ProtoWorker.getInstance().post(task);
            } else {
                SendGroupMsgTask task = new SendGroupMsgTask(info);
                ProtoWorker.getInstance().post(task);
            }
            sendToServer(info);
        }
    }

    private void onReceive(MsgInfo info, boolean isGroup) {
        ImLog.debug("VideoMsgHandler.onReceiveMsg, msginfo=" + info.toString());
        String imFolder = context.getImFolder();

        // Duplicates are found by uuid in the message store; a repeat is still acked (2 for group,
        // 1 for one-to-one) with its msgId but is not stored again.
        MsgInfo oldMsg = ImDBService.getInstance().getMsgStore().getMsgByUuid(info.msgUuid);
        if (oldMsg != null) {
            context.ackOne(isGroup ? 2 : 1, info.msgId);
            ImLog.debug("VideoMsgHandler.onReceiveMsg, duplicate msg, uuid="
                    + info.msgUuid + ", msgid=" + info.msgId);
        } else {
            // Local paths are fixed before any download, built the same way as after an upload.
            // Only the screenshot URL and token go into the download request.
            info.content_reserve2 = imFolder + FileUtils.getFileName(info.content);
            info.content_reserve3 = imFolder + FileUtils.getFileName(info.content_reserve1);
            info.flag = -1;
            if (isGroup) {
                SendGroupMsgTask task = new SendGroupMsgTask(this, info);
                ProtoWorker.getInstance().post(task);
            } else {
                SendC2CMsgTask task = new SendC2CMsgTask(this, info);
                ProtoWorker.getInstance().post(task);
            }
            context.updateRecentInfo(info);
            context.addPendingMsg(MessageConverter.toContent(info));
            DownloadManager.getInstance().addRequest(new DownloadRequest(1, info.content_reserve1, info.reserve_string3, info));
            DownloadManager.getInstance().retryPendingTasks();
        }
    }

    /**
     * @param chatId    uid or groupId
     * @param isGroup   false for C2C and true for Group.
     */
    public int sendVideo(short peerAppId, long chatId, String extension, VideoInfo video, boolean isGroup) {
        int ret = 0;
        long now = System.currentTimeMillis();
        // Sends that fall too close to the last stamp are rejected with 4. setLastStamp runs only
        // after a successful dispatch, so a message rejected by the checks does not restart the
        // window.
        if (context.isNearLastStamp(now)) {
            ret = 4;
        } else {
            // no video URL yet: the local file has to be checked and uploaded
            boolean serverFile = TextUtils.isEmpty(video.videoUrl);

            if (serverFile) {
                if (TextUtils.isEmpty(video.videoPath)) {
                    ret = 14;
                    return ret;
                }
                // The suffix check is case-sensitive and runs first, so a path ending in ".MP4"
                // fails here with 6 before the case-insensitive extension check.
                if (!video.videoPath.endsWith(".mp4")) {
                    ret = 6;
                    return ret;
                }
                File file = new File(video.videoPath);

                if (!file.exists()) {
                    ret = 3;
                    return ret;
                }

                if (!"mp4".equalsIgnoreCase(FileUtil.getExtension(video.videoPath))) {
                    ret = 6;
                    return ret;
                }

                long size = file.length();

                // 30 MB limit
                if (size > 31457280L) {
                    ret = 5;
                    return ret;
                }
                if (size <= 0) {
                    ret = 12;
                    return ret;
                }

                // Duration is in milliseconds, and both bounds are inclusive: 999 returns 16, 1000
                // and 15000 pass, and 15001 returns 15.
                if (video.duration < 1000) {
                    ret = 16;
                    return ret;
                }
                if (video.duration > 15000) {
                    ret = 15;
                    return ret;
                }
            }
            MsgInfo msg = buildMessage(video, peerAppId, chatId, extension, isGroup);
            dispatchMessage(msg, serverFile);
            context.setLastStamp(now);
        }
        return ret;
    }

    /**
     * Video fields are stored in generic MsgInfo slots: URLs in content and content_reserve1,
     * paths in content_reserve2 and 3, metrics in reserve32_1 to reserve32_4. sendToServer and
     * onUploadResult read the same slots, so this mapping must stay in step with them. recver and
     * slId both take chatId.
     */
    private MsgInfo buildMessage(VideoInfo video, short peerAppId, long chatId, String extension, boolean isGroup) {
        MsgInfo mi = new MsgInfo();
        mi.msgUuid = createUuid();
        mi.msgtype = 3;
        mi.sender = LoginSession.getInstance().getUid();
        mi.sstamp = context.getSStamp(System.currentTimeMillis());
        mi.fromName = LoginSession.getInstance().getSessionId();
        mi.dir = 0;
        mi.content = video.videoUrl;
        mi.content_reserve1 = video.screenshotUrl;
        mi.content_reserve2 = video.videoPath;
        mi.content_reserve3 = video.screenshotPath;
        mi.reserve_string3 = video.token;
        mi.reserve32_1 = video.duration;
        mi.reserve32_2 = video.size;
        mi.reserve32_3 = video.width;
        mi.reserve32_4 = video.height;
        mi.reserve64_1 = video.timestamp;
        mi.peerAppid = peerAppId;
        mi.recver = chatId;
        mi.slId = chatId;
        mi.category = isGroup ? 2 : 1;
        mi.extension = extension;
        return mi;
    }

    /**
     * fileStatus 1 marks an upload as pending and 4 marks the file as ready. The message task is
     * posted and the recent info updated before the upload starts, so the message exists when
     * onUploadResult later reuses it.
     */
    private void dispatchMessage(MsgInfo msg, boolean serverFile) {
        msg.flag = -1;
        msg.msgStatus = 3;

        if (serverFile) {
            msg.fileStatus = 1;
        } else {
            msg.fileStatus = 4;
        }

        if (msg.category == 1) {
            SendC2CMsgTask task = new SendC2CMsgTask(context, msg, true);
            ProtoWorker.getInstance().post(task);
        } else {
            SendGroupMsgTask task = new SendGroupMsgTask(context, msg, true);
            ProtoWorker.getInstance().post(task);
        }
        context.updateRecentInfo(msg);
        if (serverFile) {
            short port = LoginSession.getInstance().getPort();
            // UploadVideoTask gets this handler so it can report back through onUploadResult.
            UploadVideoTask task = new UploadVideoTask(this, msg, port, context.getMyUid(), LoginSession.getInstance().getImei());
            TaskScheduler.getInstance().post(task);
        } else {
            sendToServer(msg);
        }
    }


    /**
     * Duration, width and height are cast to short, so values above 32767 wrap around. One-to-one
     * messages (category 1) go through SendDataTask and all others through DispatchDataTask.
     */
    private void sendToServer(MsgInfo msg) {
        PimVideoInfo video = new PimVideoInfo();
        video.setAppId(LoginSession.getInstance().getPort());
        video.videoUrl = msg.content;
        video.screenshotUrl = msg.content_reserve1;
        video.duration = (short) msg.reserve32_1;
        video.size = msg.reserve32_2;
        video.width = (short) msg.reserve32_3;
        video.height = (short) msg.reserve32_4;
        video.timestamp = msg.reserve64_1;
        video.token = msg.reserve_string3;

        MsgSummary si = MessageConverter.toSummary(msg);
        if (msg.category == 1) {
            SendDataTask task = new SendDataTask(context, si, video.marshall());
            ProtoWorker.getInstance().post(task);
        } else {
            DispatchDataTask task = new DispatchDataTask(context, si, video.marshall());
            ProtoWorker.getInstance().post(task);
        }
    }

    /**
     * The random UUID becomes msgUuid, the key that receivers use to spot duplicates.
     */
    private String createUuid() {
        return UUID.randomUUID().toString();
    }
}
