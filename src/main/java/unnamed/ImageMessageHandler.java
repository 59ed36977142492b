/*
 * Sends and receives image messages for an ImClient. For a local image, sendImage or
 * sendImageWithAppId checks the file and writes a compressed copy and a thumbnail into the IM
 * folder, both named after a new uuid. It then builds the MsgInfo and passes it to dispatchImage,
 * which stores the sending state and posts an UploadImageTask whose result comes back through
 * onUploadResult. An image that already has a remote url and key skips the upload and goes
 * straight to sendPacket. Incoming images are checked for duplicates, given a local thumbnail path
 * and size, stored, queued as pending and queued for download.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageMessageHandler implements MessageHandler {
	private ImClient manager = null;

	public ImageMessageHandler(final ImClient manager) {
		this.manager = manager;
	}

	@Override
	public int send(final unnamed.IMMessage imMsg) {
		int ret = 0;
		if (imMsg.isGroup == false) {
			if (imMsg.peerAppId == 0) {
				imMsg.peerAppId = LoginSession.getInstance().getPort();
			}
			ret = sendImageWithAppId(imMsg.peerAppId, imMsg.chatId, imMsg.extension,
					(ImageSendParams) imMsg.body);
		} else {
			ret = sendImage(imMsg.chatId, imMsg.extension, (ImageSendParams) imMsg.body);
		}
		return ret;
	}

	@Override
	public int resend(final MsgInfo msg) {
		int ret = 0;
		// A missing file in content returns 3. Otherwise the upload is repeated only when both the
		// remote url (content_reserve1) and the key (content_reserve2) are empty; if either is
		// set, the packet is sent directly. The extension comes from the content file name.
		if (!new File(msg.content).exists()) {
			ret = 3;
		} else {
			msg.sstamp = this.manager.getSStamp(System.currentTimeMillis());
			this.dispatchImage(msg, FileUtil.getExtension(msg.content),
					checkSource(msg.content_reserve1, msg.content_reserve2) == 0);
		}
		return ret;
	}

	@Override
	public void onRecvMessage(final MsgInfo msg) {

		ImLog.debug("ImageMsgHandler.onRecvMessage, original=" + msg.content_reserve2 + ", from=" + msg.sender +
				", to=" + msg.recver + ", uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);

		if (ImDBService.getInstance().getMsgStore().getMsgByUuid(msg.msgUuid) != null) {
			this.manager.ackOne(1, msg.msgId);
			ImLog.debug("ImageMsgHandler.onRecvMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgid=" + msg.msgId);
		} else {
			// reserve_string1 becomes the local thumbnail path: the IM folder plus the file name
			// in content_reserve1, the same naming onUploadResult applies to sent images. Width
			// and height are read from content_reserve3 when reserve32_1 is 4, otherwise from
			// content_reserve1.
			msg.reserve_string1 = this.manager.getImFolder()
					+ FileUtils.getFileName(msg.content_reserve1);
			msg.reserve32_2 = ((msg.reserve32_1 == 4) ? ImageUtils
					.getWidthParam(msg.content_reserve3) : ImageUtils
					.getWidthParam(msg.content_reserve1));
			msg.reserve32_3 = ((msg.reserve32_1 == 4) ? ImageUtils
					.getHeightParam(msg.content_reserve3) : ImageUtils
					.getHeightParam(msg.content_reserve1));
			msg.flag = -1;
			final SendC2CMsgTask task = new SendC2CMsgTask(this, msg);
			ProtoWorker.getInstance().post(task);
			this.manager.updateRecentInfo(msg);
			this.manager.addPendingMsg(MessageConverter.toContent(msg));
			// Only after the message is stored is a download request queued for content_reserve1,
			// carrying reserve_string3 and the message; the DownloadManager's pending tasks are
			// then retried.
			DownloadManager.getInstance().addRequest(
					new DownloadRequest(1, msg.content_reserve1, msg.reserve_string3, msg));
			DownloadManager.getInstance().retryPendingTasks();
		}
	}

	@Override
	public void onRecvGroupMessage(final MsgInfo msg) {

		ImLog.debug("ImageMsgHandler.onRecvGrpMessage, original=" + msg.content_reserve2 + ", from=" + msg.sender +
				", to=" + msg.recver + ", uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);

		// Same as onRecvMessage, except that duplicates are looked up in the GroupMsgCache and
		// acknowledged with 2.
		if (ImDBService.getInstance().getGroupMsgCache().getMsgByUuid(msg.msgUuid) != null) {
			this.manager.ackOne(2, msg.msgId);
			ImLog.debug("ImageMsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgid=" + msg.msgId);
		} else {
			msg.reserve_string1 = this.manager.getImFolder()
					+ FileUtils.getFileName(msg.content_reserve1);
			msg.reserve32_2 = ((msg.reserve32_1 == 4) ? ImageUtils
					.getWidthParam(msg.content_reserve3) : ImageUtils
					.getWidthParam(msg.content_reserve1));
			msg.reserve32_3 = ((msg.reserve32_1 == 4) ? ImageUtils
					.getHeightParam(msg.content_reserve3) : ImageUtils
					.getHeightParam(msg.content_reserve1));
			msg.flag = -1;
			final SendGroupMsgTask task = new SendGroupMsgTask(this, msg);
			ProtoWorker.getInstance().post(task);
			this.manager.updateRecentInfo(msg);
			this.manager.addPendingMsg(MessageConverter.toContent(msg));
			DownloadManager.getInstance().addRequest(
					new DownloadRequest(1, msg.content_reserve1, msg.reserve_string3, msg));
			DownloadManager.getInstance().retryPendingTasks();
		}
	}

	public ImClient getManager() {
		return this.manager;
	}

	@Override
	public void onStatus(int status, long msgId) {
		manager.ackOne(status, msgId);
	}

	public int sendImageWithAppId(final short app_id, final long recver, final String extension,
			final ImageSendParams imageParams) {
		final long now = System.currentTimeMillis();
		// Returns 4 if too close to the last send. The uuid is taken first because it names both
		// files written below. checkSource on remoteUrl and remoteKey selects the path: 0 handles
		// a local image, 1 an already uploaded one whose format comes from the params with size 0,
		// and 2 returns 11.
		if (this.manager.isNearLastStamp(now)) {
			return 4;
		}

		long size = 0;
		final String msg_uuid = this.manager.newMsgUuid();

		final int result = checkSource(imageParams.remoteUrl, imageParams.remoteKey);

		final String format;
		if (result == 0) {
			// A local image needs a path (else 14), an existing file (else 3), a length of at most
			// 31457280 bytes (else 5) and an extension ImageUtils supports (else 6). size is the
			// original file's length, not the copy's. The copy keeps the source extension, while
			// the thumbnail path always ends in .jpg.
			if (TextUtils.isEmpty(imageParams.localPath)) {
				ImLog.error("ImageMsgSwitch.sendImage, local path is null");
				return 14;
			}
			final File localFile = new File(imageParams.localPath);
			if (!localFile.exists()) {
				return 3;
			}
			size = localFile.length();
			if (size > 31457280L) return 5;
			final String ext = FileUtil.getExtension(imageParams.localPath);
			if (!ImageUtils.isSupportedImageExtension(ext)) {
				return 6;
			}
			imageParams.thumbPath = this.manager.getImFolder()
					+ ImageUtils.buildImageFileName(msg_uuid + "_thumbnail") + ".jpg";
			final String filePath = this.manager.getImFolder()
					+ ImageUtils.buildImageFileName(msg_uuid) + "." + ext;
			// compressImage must succeed (else 18). Afterwards localPath points to the copy in the
			// IM folder, and gif images are marked skipCompress, so reserve32_4 records that they
			// were copied unchanged.
			final boolean compressOk = compressImage(imageParams, filePath, ext);
			if (!compressOk) {
				return 18;
			}
			if (TextUtils.isEmpty(filePath)) {
				return 100;
			}
			imageParams.localPath = filePath;
			imageParams.skipCompress = (ext.equals("gif") || imageParams.skipCompress);
			format = ext;
		} else if (result == 1) {
			format = imageParams.format;
		} else {
			return 11;
		}

		final MsgInfo msg = buildMessage(imageParams, msg_uuid, format);
		msg.peerAppid = app_id;
		msg.recver = recver;
		msg.slId = recver;
		// reserve64_1 holds the original size, or 0 for an already uploaded image.
		msg.reserve64_1 = size;
		msg.category = 1;
		msg.extension = extension;

		dispatchImage(msg, format, result == 0);
		this.manager.setLastStamp(now);
		return 0;
	}

	/**
	 * Group version of sendImageWithAppId, with category 2 and no peer app id. After compressing,
	 * it checks that the copy exists on disk and returns 100 if it does not.
	 */
	public int sendImage(final long recver, final String extension, final ImageSendParams imgParams) {
		final long now = System.currentTimeMillis();
		if (this.manager.isNearLastStamp(now)) {
			return 4;
		}

		long size = 0;
		final String msg_uuid = this.manager.newMsgUuid();

		final int result = checkSource(imgParams.remoteUrl, imgParams.remoteKey);

		final String format;
		if (result == 0) {
			if (TextUtils.isEmpty(imgParams.localPath)) {
				ImLog.error("ImageMsgSwitch.sendImage, local path is null");
				return 14;
			}
			final File localFile = new File(imgParams.localPath);
			if (!localFile.exists()){
				return 3;
			}
			size = localFile.length();
			if (size > 31457280L) {
				return 5;
			}
			final String ext = FileUtil.getExtension(imgParams.localPath);
			if (!ImageUtils.isSupportedImageExtension(ext)) {
				return 6;
			}
			imgParams.thumbPath = this.manager.getImFolder()
					+ ImageUtils.buildImageFileName(msg_uuid + "_thumbnail") + ".jpg";
			final String filePath = this.manager.getImFolder()
					+ ImageUtils.buildImageFileName(msg_uuid) + "." + ext;
			final boolean compressOk = compressImage(imgParams, filePath, ext);
			if (!compressOk) {
				return 18;
			}
			if (!FileUtils.exists(filePath)) {
				return 100;
			}
			imgParams.localPath = filePath;
			imgParams.skipCompress = (ext.equals("gif") || imgParams.skipCompress);
			format = ext;
		} else if (result == 1) {
			format = imgParams.format;
		} else {
			return 11;
		}

		final MsgInfo msg = buildMessage(imgParams, msg_uuid, format);
		msg.recver = recver;
		msg.slId = recver;
		msg.reserve64_1 = size;
		msg.category = 2;
		msg.extension = extension;

		this.dispatchImage(msg, format, result == 0);
		this.manager.setLastStamp(now);
		return 0;
	}

	/**
	 * fileStatus 1 goes with an UploadImageTask for an image that still needs uploading;
	 * fileStatus 4 goes with an immediate sendPacket otherwise, the same pairing the file handler
	 * uses. The send task and recent list are updated before either branch, and the extension is
	 * passed on to the upload task.
	 */
	private void dispatchImage(final MsgInfo msg, final String extension, final boolean hasLocalFile) {
		if (hasLocalFile) {
			msg.fileStatus = 1;
		} else {
			msg.fileStatus = 4;
		}
		msg.flag = -1;
		msg.msgStatus = 3;
		if (msg.category == 1) {
			final SendC2CMsgTask task = new SendC2CMsgTask(this.manager, msg, true);
			ProtoWorker.getInstance().post(task);
		} else {
			final SendGroupMsgTask task = new SendGroupMsgTask(this.manager, msg, true);
			ProtoWorker.getInstance().post(task);
		}
		this.manager.updateRecentInfo(msg);
		if (hasLocalFile) {
			final short appId = LoginSession.getInstance().getPort();
			final UploadImageTask uploadTask = new UploadImageTask(this, msg, appId,
					this.manager.getMyUid(), LoginSession.getInstance().getImei(), extension);
			TaskScheduler.getInstance().post(uploadTask);
		} else {
			this.sendPacket(msg);
		}
	}

	/**
	 * content_reserve1, 2 and 3 become the thumbnail, normal and original entries. The type is
	 * rebuilt from the format code in reserve32_1, reversing buildMessage's mimeTypeToFormat, and
	 * reserve32_5 is sent as originSize.
	 */
	public void sendPacket(final MsgInfo msg) {
		final PimImageInfo pimImage = new PimImageInfo();
		final short appId = LoginSession.getInstance().getPort();
		pimImage.setAppId(appId);
		pimImage.thumbnail = msg.content_reserve1;
		pimImage.normal = msg.content_reserve2;
		pimImage.original = msg.content_reserve3;
		pimImage.type = "image/" + ImageUtils.formatToExtension(msg.reserve32_1);
		pimImage.token = msg.reserve_string3;
		pimImage.originSize = msg.reserve32_5;
		final MsgSummary summary = MessageConverter.toSummary(msg);
		if (msg.category == 1) {
			final SendDataTask sendCmd = new SendDataTask(this.manager, summary, pimImage.marshall());
			ProtoWorker.getInstance().post(sendCmd);
		} else {
			final DispatchDataTask dispCmd = new DispatchDataTask(this.manager, summary,
					pimImage.marshall());
			ProtoWorker.getInstance().post(dispCmd);
		}
	}

	/**
	 * Only codes 3 and 4 act. Code 3 stores msgStatus 4, fileStatus 3 and flag 6, refreshes the
	 * chat, reports and records a timing event, sending no packet. Code 4 first renames the
	 * thumbnail at reserve_string1 to the IM folder plus the file name of content_reserve1, so its
	 * path follows the rule onRecvMessage uses. It then restores the sending state and sends the
	 * packet.
	 */
	public void onUploadResult(final int code, final MsgInfo msg) {
		if (code == 3) {
			msg.msgStatus = 4;
			msg.fileStatus = 3;
			msg.flag = 6;
			if (msg.category == 1) {
				final SendC2CMsgTask task = new SendC2CMsgTask(msg);
				ProtoWorker.getInstance().post(task);
			} else {
				final SendGroupMsgTask task = new SendGroupMsgTask(msg);
				ProtoWorker.getInstance().post(task);
			}
			this.manager.refreshChatInfo(msg);
			final ReportTask task2 = new ReportTask(this.manager, msg.msgUuid, 4, 3);
			ProtoWorker.getInstance().post(task2);
			TimingTracker.recordEvent("sender", "cmid", msg.msgUuid);
		} else if (code == 4) {
			final String filePath = this.manager.getImFolder();
			FileUtils
					.renameFile(msg.reserve_string1, filePath + FileUtils.getFileName(msg.content_reserve1));
			msg.reserve_string1 = filePath
					+ FileUtils.getFileName(msg.content_reserve1);
			msg.msgStatus = 3;
			msg.fileStatus = 4;
			msg.flag = -1;
			if (msg.category == 1) {
				final SendC2CMsgTask task = new SendC2CMsgTask(msg);
				ProtoWorker.getInstance().post(task);
			} else {
				final SendGroupMsgTask task = new SendGroupMsgTask(msg);
				ProtoWorker.getInstance().post(task);
			}
			this.sendPacket(msg);
		}
	}

	// 0: neither url nor key given, 1: both given, 2: only one of them given
	private int checkSource(final String url, final String key) {
		final boolean isEmptyUrl = url == null || TextUtils.isEmpty(url);
		final boolean isEmptyKey = key == null || TextUtils.isEmpty(key);
		if (isEmptyUrl && isEmptyKey) {
			return 0;
		} else if ((url != null && !TextUtils.isEmpty(url)) && (key != null && !TextUtils.isEmpty(key))) {
			return 1;
		}
		return 2;
	}

	/**
	 * Decodes a downsampled bitmap bounded by 640 by 1280 and uses it for both the copy and a 200
	 * by 200 thumbnail. gif files and skipCompress requests are copied byte for byte. Otherwise
	 * the bitmap is written as PNG when it has alpha, else as JPEG, at quality 80, and again at
	 * quality 50 when the first result is over 100 KiB. Example: 150000 bytes gives 150000 / 1024
	 * = 146, above 100, so it is recompressed; 102400 bytes gives exactly 100 and is kept.
	 */
	private boolean compressImage(final ImageSendParams prams, final String filePath, final String ext) {
		Bitmap bitmap = null;
		boolean result = false;
		try {
			bitmap = ImageUtils.decodeSampledBitmap(640, 1280, prams.localPath);
			if (prams.skipCompress || TextUtils.equals(ext, "gif")) {
				result = FileUtils.copyFile(prams.localPath, filePath);
			} else if (bitmap != null) {
				final Bitmap.CompressFormat compressFormat = bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG
						: Bitmap.CompressFormat.JPEG;
				if (!TextUtils.isEmpty(filePath)) {
					final ByteArrayOutputStream out = new ByteArrayOutputStream();
					bitmap.compress(compressFormat, 80, out);
					if (out.toByteArray().length / 1024 > 100) {
						out.reset();
						bitmap.compress(compressFormat, 50, out);
					}
					final FileOutputStream stream = new FileOutputStream(filePath);
					stream.write(out.toByteArray());
					stream.flush();
					stream.close();
					out.reset();
					result = true;
				}
			}
			// Width and height are read from the original for gif and from the saved thumbnail
			// otherwise, so non-gif dimensions are the thumbnail's. If decoding returned null and
			// the image is not copied, result stays false and the caller returns 18.
			if (bitmap != null) {
				ImageUtils.saveThumbnail(bitmap, prams.thumbPath, 200, 200);
				BitmapFactory.Options opts = null;
				if (TextUtils.equals(ext, "gif")) {
					opts = ImageUtils.readImageBounds(prams.localPath);
				} else {
					opts = ImageUtils.readImageBounds(prams.thumbPath);
				}
				if (opts != null) {
					prams.width = opts.outWidth;
					prams.height = opts.outHeight;
				}
			}
		} catch (final Exception e) {
			ImLog.error("ImageMsgSwitch.sendImage, ex=" + e.getMessage());
			result = false;
		} finally {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return result;
	}

	/**
	 * Stores ImageSendParams in the generic slots read by sendPacket, resend and onUploadResult.
	 * The remote url, key and original key go in content_reserve1 to 3, the thumbnail path in
	 * reserve_string1, the format code in reserve32_1, and skipCompress as 1 or 0 in reserve32_4.
	 */
	private MsgInfo buildMessage(final ImageSendParams prams, final String msgUuid,
			final String ext) {
		final MsgInfo msg = new MsgInfo();
		msg.msgUuid = msgUuid;
		msg.msgtype = 4;
		msg.sender = LoginSession.getInstance().getUid();
		msg.sstamp = manager.getSStamp(System.currentTimeMillis());
		msg.fromName = LoginSession.getInstance().getSessionId();
		msg.dir = 0;
		msg.content = prams.localPath;
		msg.reserve_string1 = prams.thumbPath;
		msg.content_reserve1 = prams.remoteUrl;
		msg.content_reserve2 = prams.remoteKey;
		msg.content_reserve3 = prams.originalKey;
		msg.reserve_string3 = prams.extra;
		msg.reserve32_1 = ImageUtils.mimeTypeToFormat("image/" + ext);
		msg.reserve32_2 = prams.width;
		msg.reserve32_3 = prams.height;
		msg.reserve32_4 = (prams.skipCompress ? 1 : 0);
		msg.reserve32_5 = prams.flag;
		return msg;
	}
}
