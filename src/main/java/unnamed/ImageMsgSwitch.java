/*
 * Sends and receives image messages. For a local image, doSend checks the path, size and
 * extension, then writes a compressed copy and a thumbnail into the voice directory under names
 * built from a new uuid. If the thumbnail and normal ids are already set, it reuses those uploaded
 * resources instead. It then builds a PubMsgInfo and passes it to dispatch, which stores the
 * record and either posts an UploadPubImageTask or calls sendPacket directly. handleStatus takes
 * an upload result: it either marks the message failed, or renames the thumbnail file and sends
 * the packet. onRecvMessage skips stored uuids, saves new messages and queues a thumbnail
 * download.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片消息处理器。<br>
 */
public class ImageMsgSwitch implements PubMessageHandler {
    /**
     * 上下文。
     */
    private PubMgr context = null;

    /**
     * 构造器。
     *
     * @param ctx 上下文
     */
    public ImageMsgSwitch(PubMgr ctx) {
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
        // content holds the compressed local copy. If that file is gone, the resend stops with 3
        // before the stamp changes.
        File local = new File(info.content);

        if (!local.exists()) {
            // 文件不存在，返回失败
            return 3;
        }

        info.sstamp = context.getSStamp(System.currentTimeMillis());

        String fileExt = FileUtil.getExtension(info.content);

        // The source is worked out again from the stored thumbnail and normal ids. With both empty
        // the image was never uploaded, so dispatch uploads it again. In every other case the
        // packet is sent directly.
        int source = checkSource(info.contentReserve1, info.contentReserve2);
        boolean newFile = (source == 0 ? true
                : false);

        // 发送图片
        dispatch(info, fileExt, newFile);

        return 0;

    }

    @Override
    public void onRecvMessage(PubMsgInfo info) {
        PubLog.info("ImageMsgHandler.onRecvMessage, original="
                + info.contentReserve2 + ", pubUid=" + info.pubUid
                + ", peerUid=" + info.peerUid + ", uuid=" + info.msgUuid
                + ", msgId=" + info.msgId);

        // 本地存储目录
        String voiceDir = context.getVoiceDir();

        // 去重判断
        Object existing = PubDBService.getInstance()
                .getMsgDao().getMsg(info.msgUuid);

        // A stored uuid is only acknowledged again and logged; no thumbnail path is set and no
        // download is queued.
        if (existing != null) {
            // 重复消息：回复ACK
            context.ackMsg(info.msgId, info.sender, info.category);
            // 记录日志
            PubLog.info("ImageMsgHandler.onRecvMessage, duplicate msg, uuid="
                    + info.msgUuid + ", msgid=" + info.msgId);

        } else {
            // 缩略图的本地存储路径
            info.reserveString1 = voiceDir
                    + FileUtils.getFileName(info.contentReserve1);
            // 宽高，类型4时取原图信息
            info.reserve32_2 = (info.reserve32_1 == 4 ? PubImageUtils
                    .parseWidth(info.contentReserve3) : PubImageUtils
                    .parseWidth(info.contentReserve1));
            // reserve32_1 holds the image type. When it is 4, both width (set just above) and
            // height are parsed from the original's id in contentReserve3; otherwise they come
            // from the thumbnail id in contentReserve1.
            info.reserve32_3 = (info.reserve32_1 == 4 ? PubImageUtils
                    .parseHeight(info.contentReserve3) : PubImageUtils
                    .parseHeight(info.contentReserve1));
            // 收到状态
            info.flag = 4095;

            SingleMsgTask sendTask = new SingleMsgTask(this, info);

            PubWorker.getInstance().post(sendTask);

            // 保存消息
            context.saveMsgToDb(info);

            context.addPendingMsg(MessageCodec.toOutMessage(info));

            // 加载缩略图
            if (context.isInitialized()) {
                // Only the thumbnail is requested, named by contentReserve1 with the token from
                // reserveString3, and only while the context is initialized. Otherwise the message
                // is stored without a download being queued here.
                PubDownloadRequest req = new PubDownloadRequest(
                        1, info.contentReserve1,
                        info.reserveString3);

                PubDownloadManager.getInstance().addRequest(req);

                PubDownloadManager.getInstance().scheduleRetry();
            }

        }

    }

    @Override
    public void ackMessage(long msgId, long sender, int category) {
        context.ackMsg(msgId, sender, category);
    }

    /**
     * 发送图片消息。
     *
     * @param msg 消息
     * @return 状态
     */
    private int doSend(PubMessage msg) {
        long now = System.currentTimeMillis();

        // 检查间隔
        if (context.isNearServerTime(now)) {
            return 4;
        }

        // 消息文件大小
        long size = 0;

        // 消息标识，用于保存生成的图片到本地
        String msgUuid = MessageCodec.randomUuid();

        // 校验源来自本地还是已有资源
        ImageBody image = (ImageBody) msg.body;
        // The thumbnail and normal ids pick the branch. Both empty means a local file to compress
        // and upload. Both present means resources that are already uploaded. Only one present is
        // invalid and returns 11.
        int source = checkSource(image.thumbnail, image.normal);
        int ret = 0;
        String fileExt = null;

        if (source == 0) {
            // 发送本地图片

            // 首先检查文件名是否为空
            if (TextUtils.isEmpty(image.localPath)) {
                PubLog.debug("ImageMsgSwitch.sendImage, local path is null");
                // 14 is returned for an empty local path, before any file access.
                return 14;
            }

            // 文件不存在，返回失败
            File local = new File(image.localPath);
            if (!local.exists()) {
                ret = 3;
                return ret;
            }

            // 文件大小
            size = local.length();
            // The limit is 31457280 bytes (30 x 1024 x 1024). A file of exactly that size passes,
            // and one byte more returns 5. size keeps the source file's length, not the compressed
            // length, for reserve64_1.
            if (local.length() > 31457280L) {
                /*
                 * 文件大小超过限制。
                 */
                ret = 5;
                return ret;

            }

            // 图片后缀名
            fileExt = FileUtil.getExtension(image.localPath);
            // Only extensions accepted by PubImageUtils.isImageExtension pass. fileExt later names
            // the compressed file and sets the image type.
            if (!PubImageUtils.isImageExtension(fileExt)) {
                // 6 ends the send before any file is written.
                ret = 6;
                return ret;
            }

            // 生成缩略图路径
            image.thumbnailPath = context.getVoiceDir()
                    + PubImageUtils.buildImageName(msgUuid + "_thumbnail")
                    + ".jpg";

            // Both output names are built from msgUuid, which buildMessage also gives the message,
            // so the files stay linked to it. For uuid u and extension png, the copy is voiceDir +
            // buildImageName(u) + ".png".
            String normalPath = context.getVoiceDir()
                    + PubImageUtils.buildImageName(msgUuid) + "." + fileExt;

            // compressImage writes the copy to normalPath and the thumbnail to image.thumbnailPath
            // and fills in width and height. On failure the send returns 18 before anything is
            // stored.
            boolean success = compressImage(image, normalPath, fileExt);

            if (!success) {
                ret = 18;
                return ret;
            }

            // 确定原图路径
            if (!TextUtils.isEmpty(normalPath)) {
                // From here on, localPath points at the compressed copy. buildMessage stores it in
                // content, and resendMessage checks it for existence.
                image.localPath = normalPath;
            } else {
                // 原图路径为空，置状态为文件系统错误
                ret = 100;
                return ret;
            }

            // 如果是GIF图，修正GIF标志
            image.gif = (fileExt.equals("gif") ? true : image.gif);

        } else if (source == 1) {
            // 使用已有资源的格式
            fileExt = image.existingName;

        } else {
            // Source 2, where only one of thumbnail and normal is set, returns 11 without storing
            // anything.
            ret = 11;
            return ret;

        }

        // 构建消息
        PubMsgInfo info = buildMessage(image, msgUuid, fileExt);

        info.category = msg.category;
        info.pubUid = msg.pubUid;
        info.peerUid = msg.peerUid;
        // size stays 0 when existing resources are reused, because no local file is read.
        info.reserve64_1 = size;
        info.extension = msg.extension;

        // 上传附件、直接投递
        boolean toUseNotify = (source == 0 ? true
                : false);

        // Local images go through upload with fileStatus 1. Reused resources are sent straight
        // away.
        dispatch(info, fileExt, toUseNotify);

        // 记录时间
        context.setLastServerTime(now);

        // ret is still 0 here, because every failing branch has already returned.
        return ret;
    }

    /**
     * 分派消息。
     *
     * @param info     消息
     * @param fileExt  文件后缀
     * @param toUpload 是否上传文件
     */
    private void dispatch(PubMsgInfo info, String fileExt, boolean toUpload) {
        // The status is set and the record saved before either branch, so the message exists in
        // the database before any upload result arrives. UploadPubImageTask gets this handler,
        // whose public handleStatus and sendPacket it can call.
        info.flag = 4095;
        info.msgStatus = 3;

        if (toUpload) {
            info.fileStatus = 1;
        } else {
            info.fileStatus = 4;
        }

        // 存入数据库
        SingleMsgTask sendTask = new SingleMsgTask(context, info, true);
        PubWorker.getInstance().post(sendTask);

        context.saveMsgToDb(info);

        if (toUpload) {
            // 上传附件
            short appId = LoginSession.getInstance().getPort();

            UploadPubImageTask task = new UploadPubImageTask(this, info, appId,
                    context.getPubUid(), LoginSession.getInstance().getImei(),
                    fileExt);

            TaskScheduler.getInstance().post(task);

        } else {
            // 已有资源，直接投递
            sendPacket(info);
        }

    }

    /**
     * 直接将消息投递出去。
     *
     * @param info 消息
     */
    public void sendPacket(PubMsgInfo info) {
        PPubImageInfo img = new PPubImageInfo();

        img.setAppId(LoginSession.getInstance().getPort());
        img.thumbnail = info.contentReserve1;
        img.normal = info.contentReserve2;
        img.original = info.contentReserve3;
        // type rebuilds the MIME string from reserve32_1, the code that buildMessage got from
        // "image/" + fileExt, so the extension passes through as that stored integer.
        img.type = "image/"
                + PubImageUtils.getImageExtension(info.reserve32_1);
        img.token = info.reserveString3;
        img.originSize = info.reserve32_5;

        // This handler builds the status summary and posts the SendPacketTask itself instead of
        // calling a separate sendPayload.
        PubInfo status = MessageCodec.toStatusSummary(info);

        SendPacketTask task = new SendPacketTask(context, status,
                img.marshall());

        PubWorker.getInstance().post(task);

    }

    /**
     * 内部处理消息发送结果。
     *
     * @param status 发送结果
     * @param info   消息
     */
    public void handleStatus(int status, PubMsgInfo info) {
        // Only 3 and 4 are handled; any other status leaves info unchanged. 3 marks the message
        // failed, reports it and posts a PubSendStateTask. 4 means the upload finished.
        if (status == 3) {
            // 文件不存在
            info.msgStatus = 4;
            // Failure leaves the local files in place; only the status fields change, and nothing
            // is sent.
            info.fileStatus = 3;
            info.flag = 6;
            // 更新状态
            ReportRunnable task = new ReportRunnable(info);
            PubWorker.getInstance().post(task);

            PubSendStateTask ack = new PubSendStateTask(this.context, info.msgUuid, 4, 3);
            PubWorker.getInstance().post(ack);

            // 埋点统计
            TimingTracker.recordEvent("sender", "cmid", info.msgUuid);

        } else if (status == 4) {
            // 按缩略图标识重命名本地文件
            String voiceDir = context.getVoiceDir();
            // The thumbnail file at reserveString1 is renamed to voiceDir plus the file name of
            // contentReserve1, and then reserveString1 is set to that new path. The old path must
            // be read before it is overwritten, or the rename would target the wrong file.
            FileUtils.renameFile(info.reserveString1,
                    voiceDir + FileUtils.getFileName(info.contentReserve1));
            info.reserveString1 = voiceDir
                    + FileUtils.getFileName(info.contentReserve1);

            // 报文投递和状态设置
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
     * 压缩图片。
     *
     * @param src     图片参数
     * @param path    目标存储路径
     * @param fileExt 后缀
     * @return 是否成功
     */
    private boolean compressImage(ImageBody src, String path, String fileExt) {
        boolean success = false;
        Bitmap tmpBitmap = null;

        try {
            // 压缩大图
            tmpBitmap = PubImageUtils.loadSampledBitmap(
                    640,
                    1280,
                    src.localPath);
            // GIF input is copied to path unchanged rather than re-encoded, but the sampled bitmap
            // is still used below for the thumbnail and the bounds.
            if (src.gif || (TextUtils.equals(fileExt, "gif"))) {
                // 如果是GIF图则不需要再压缩了
                success = FileUtils.copyFile(src.localPath, path);
            } else {
                // If the bitmap could not be loaded, success stays false for non-GIF input.
                if (tmpBitmap != null) {
                    // JPEG is the default; PNG is used when the bitmap has alpha, since JPEG
                    // cannot keep transparency.
                    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
                    if (tmpBitmap.hasAlpha()) {
                        compressFormat = Bitmap.CompressFormat.PNG;
                    }

                    if (!TextUtils.isEmpty(path)) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        tmpBitmap.compress(compressFormat, 80, baos);

                        // 超过100KB时以更低质量重新压缩
                        if (baos.toByteArray().length / 1024 > 100) {
                            // The size test uses whole kilobytes. 102400 bytes gives 100 and is
                            // kept at quality 80, while 150000 bytes gives 146 and is encoded
                            // again at quality 50. The second result is not checked.
                            baos.reset();
                            tmpBitmap.compress(compressFormat, 50, baos);
                        }

                        // The whole encoded buffer is written at once to path, replacing any file
                        // already there.
                        FileOutputStream fos = new FileOutputStream(path);
                        fos.write(baos.toByteArray());
                        fos.flush();
                        fos.close();
                        baos.reset();
                        fos = null;
                        success = true;

                    } else {
                        success = false;
                    }
                }
            }

            // 生成缩略图并且读取大小
            if (tmpBitmap != null) {
                // The thumbnail comes from the same sampled bitmap. For GIFs, width and height are
                // read from the source file; for other formats they are read from the saved
                // thumbnail, so they are the thumbnail's size.
                PubImageUtils.saveThumbnail(tmpBitmap, src.thumbnailPath, 200,
                        200);

                // 检查GIF图片
                if (TextUtils.equals(fileExt, "gif")) {
                    BitmapFactory.Options opts = PubImageUtils.readImageBounds(src.localPath);
                    if (opts != null) {
                        src.width = opts.outWidth;
                        src.height = opts.outHeight;
                    }
                } else {
                    BitmapFactory.Options opts = PubImageUtils.readImageBounds(src.thumbnailPath);
                    if (opts != null) {
                        src.width = opts.outWidth;
                        src.height = opts.outHeight;
                    }
                }

            }

        } catch (Exception ex) {
            // Any exception during loading, encoding, writing or saving the thumbnail reports
            // failure, which doSend turns into 18.
            success = false;
            PubLog.debug("ImageMsgSwitch.sendImage, ex=" + ex.getMessage());
        } finally {
            // 释放资源
            if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                // The bitmap is recycled whatever the outcome, including after an exception.
                tmpBitmap.recycle();
                tmpBitmap = null;
            }
        }

        return success;
    }

    /**
     * 判断图片消息的来源。
     *
     * @param thumbnailId 缩略图标识
     * @param localPath   大图标识
     * @return 来源，0：本地图片，1：已有资源，2：无效
     */
    private int checkSource(String thumbnailId, String localPath) {
        // Both callers pass the normal image id as the second argument. For example, both null
        // gives 0, both non-empty gives 1, and a thumbnail with a null second argument gives 2.
        if (!(thumbnailId != null && !TextUtils.isEmpty(thumbnailId))
                && !(localPath != null && !TextUtils.isEmpty(localPath))) {

            // 均为空：发送本地图片
            return 0;

        } else if (thumbnailId != null && !TextUtils.isEmpty(thumbnailId)
                && localPath != null && !TextUtils.isEmpty(localPath)) {

            // 均不为空：使用已有资源
            return 1;

        } else {
            return 2;
        }
    }

    /**
     * 构建图片消息。
     *
     * @param image   参数
     * @param msgUuid 消息标识
     * @param fileExt 文件后缀
     */
    private PubMsgInfo buildMessage(ImageBody image, String msgUuid, String fileExt) {
        // The uuid comes from doSend rather than genUuid, because it already names the compressed
        // files.
        PubMsgInfo info = new PubMsgInfo();

        // 消息标识
        info.msgUuid = msgUuid;

        // 基本属性
        info.msgType = 4;
        // The sender is the login session's uid, while the ImageBody ids go into contentReserve1
        // to 3 and the compressed path into content.
        info.sender = LoginSession.getInstance().getUid();
        info.sstamp = context.getSStamp(System.currentTimeMillis());
        info.fromName = LoginSession.getInstance().getSessionId();
        info.dir = 0;
        // 基本内容
        info.content = image.localPath;
        info.reserveString1 = image.thumbnailPath;
        info.contentReserve1 = image.thumbnail;
        info.contentReserve2 = image.normal;
        info.contentReserve3 = image.original;
        // 大图Token
        info.reserveString3 = image.token;
        // 图片类型
        info.reserve32_1 = PubImageUtils.getImageTypeFromMime("image/"
                + fileExt);
        // 大图宽
        info.reserve32_2 = image.width;
        // 大图高
        info.reserve32_3 = image.height;
        // 是否GIF图
        info.reserve32_4 = (image.gif ? 1 : 0);

        // 原图大小
        info.reserve32_5 = image.originSize;

        return info;
    }

}
