/*
 * Sends and receives audio messages for a PubMgr, acting as its PubMessageHandler. sendAudio
 * checks an outgoing message and builds a PubMsgInfo from it. startUpload then saves that message
 * and either uploads the file through UploadPubVoiceMailTask, which reports back to
 * statusUploadSuccess, or, when a url is already present, sends the packet at once through
 * sendStatus. statusUploadSuccess either marks the message failed or moves the local file into the
 * voice directory and sends the packet. Incoming messages are deduplicated by msgUuid, stored and
 * queued for download.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

public class AudioMsgSwitch implements PubMessageHandler {
    /**
     * Shared with the upload task through getMsgManager; every DB save, ack, stamp and packet send
     * in this class goes through it.
     */
    private PubMgr msgManager = null;

    public AudioMsgSwitch(PubMgr pubMgr) {
        this.msgManager = pubMgr;
    }

    public PubMgr getMsgManager() { return msgManager; }

    @Override
    public int sendMessage(PubMessage pubMessage) {
        return sendAudio(pubMessage);
    }

    @Override
    public int resendMessage(PubMsgInfo message){
        // Returns 3 when the file named by content no longer exists. Otherwise it refreshes sstamp
        // so the resent message carries a current stamp, and reruns startUpload, which picks
        // upload or direct send from contentReserve1.
        int result = 0;
        File file = new File(message.content);
        if (!file.exists()){
            result = 3;
        }else{
            message.sstamp = msgManager.getSStamp(System.currentTimeMillis());
            startUpload(message);
        }
        return result;
    }

    @Override
    public void onRecvMessage(PubMsgInfo message) {
        PubLog.info("AudioMsgSwitch.onRecvMessage, original=" + message.contentReserve2
                + ", pubUid=" + message.pubUid + ", peerUid=" + message.peerUid
                + ", uuid=" + message.msgUuid + ", msgId=" + message.msgId);

        // A message whose msgUuid is already stored is acked again and dropped, so a redelivery
        // creates no second row and no second download.
        PubMsgInfo dbMsg = PubDBService.getInstance().getMsgDao().getMsg(message.msgUuid);
        if (dbMsg != null) {
            msgManager.ackMsg(message.msgId, message.sender, message.category);
            PubLog.info("AudioMsgHandler.onRecvMessage, duplicate msg, uuid=" + message.msgUuid + ", msgid=" + message.msgId);
            return;
        }

        // The local path is the voice directory plus FileUtils.getFileName of the url in
        // contentReserve1, the same rule statusUploadSuccess uses when it renames a sent file.
        message.content = msgManager.getVoiceDir() + FileUtils.getFileName(message.contentReserve1);
        message.fileStatus = 11;
        message.flag = 4095;
        SingleMsgTask receiveTask = new SingleMsgTask(this, message);
        PubWorker.getInstance().post(receiveTask);

        msgManager.saveMsgToDb(message);
        msgManager.addPendingMsg(MessageCodec.toOutMessage(message));

        // The download is requested only once the manager is initialized; otherwise the message is
        // stored with fileStatus 11 and no request is added here.
        if (msgManager.isInitialized()) {
            PubDownloadRequest dr = new PubDownloadRequest(1, message.contentReserve1, message.reserveString3);
            PubDownloadManager.getInstance().addRequest(dr);
            PubDownloadManager.getInstance().scheduleRetry();
        }
    }

    @Override
    public void ackMessage(long msgId, long uid, int category) {
        msgManager.ackMsg(msgId, uid, category);
    }

    private int sendAudio(PubMessage pubMessage) {
        long currTime = System.currentTimeMillis();
        // Returns 4 without building anything when isNearServerTime reports true for now; a
        // successful send records the time through setLastServerTime at the end.
        if (msgManager.isNearServerTime(currTime)) {
            return 4;
        }

        PubAudioInfo audioBody = (PubAudioInfo)pubMessage.body;
        // A non-empty url means the audio is already on the server and only the packet has to be
        // sent; otherwise the local file is validated.
        boolean typeOfText = isNotEmpty(audioBody.url);
        long fileSize = 0;
        if (!typeOfText) {
            // Codes for a local file: 6 when the name does not end in .amr (case-sensitive), 3
            // when it is missing, 5 when it is over 3145728 bytes (3 x 1024 x 1024), and 12 when
            // it is under 200 bytes. A file of exactly 200 bytes passes.
            if (!audioBody.filePath.endsWith(".amr")) {
                return 6;
            }

            File file = new File(audioBody.filePath);
            if (!file.exists()) {
                return 3;
            }
            fileSize = file.length();
            // at most 3 MB
            if (file.length() > 3145728L) {
                return 5;
            }

            if (file.length() < 200) {
                return 12;
            }
        } else {
            // With a url the filePath must still be set, else 14; buildMessage stores it in
            // content, which resendMessage checks for existence.
            if (TextUtils.isEmpty(audioBody.filePath)) {
                return 14;
            }
        }

        PubMsgInfo message = buildMessage(audioBody, fileSize, typeOfText);
        message.category = pubMessage.category;
        message.pubUid = pubMessage.pubUid;
        message.peerUid = pubMessage.peerUid;
        message.extension = pubMessage.extension;

        startUpload(message);
        msgManager.setLastServerTime(currTime);

        return 0;
    }

    private void startUpload(PubMsgInfo message) {
        short appId = LoginSession.getInstance().getPort();
        // The route is chosen from contentReserve1, the url, so a resent message takes the same
        // route as its first send.
        boolean typeOfText = isNotEmpty(message.contentReserve1);

        // With a local file the message gets fileStatus 1 and flag 4095 until the upload reports
        // back; with a known url it gets fileStatus 4 and flag 14.
        message.msgStatus = 3;
        if (!typeOfText) {
            message.fileStatus = 1;
            message.flag = 4095;
        } else {
            message.fileStatus = 4;
            message.flag = 14;
        }

        SingleMsgTask sendTask = new SingleMsgTask(msgManager, message, true);
        PubWorker.getInstance().post(sendTask);
        msgManager.saveMsgToDb(message);

        if (typeOfText) {
            this.sendStatus(message);
        } else {
            // The task uploads message.copy() and hands that object, not this one, to
            // statusUploadSuccess.
            UploadPubVoiceMailTask task = new UploadPubVoiceMailTask(this, message, appId, 
                LoginSession.getInstance().getUid(), LoginSession.getInstance().getImei());
            TaskScheduler.getInstance().post(task);
        }
    }

    /**
     * Status 3 is handled as failure; any other value is handled as success.
     */
    public void statusUploadSuccess(int status, PubMsgInfo message) {
        PubLog.info("statusUploadSuccess : " + status + "audio upload url : " + message.contentReserve1);
        // status 3: upload failed
        if (status == 3) {
            // On failure the message gets msgStatus 4, fileStatus 3 and flag 6. It is stored
            // through ReportRunnable, and a send state of 4, 3 is posted for the msgUuid.
            message.msgStatus = 4;
            message.fileStatus = 3;
            message.flag = 6;

            ReportRunnable reportcmd2dbTask = new ReportRunnable(message);
            PubWorker.getInstance().post(reportcmd2dbTask);

            PubSendStateTask ackTask = new PubSendStateTask(msgManager, message.msgUuid, 4, 3);
            PubWorker.getInstance().post(ackTask);

            TimingTracker.recordEvent("sender", "cmid", message.msgUuid);
        } else {
            String path = msgManager.getVoiceDir();
            // The local file is renamed into the voice directory under FileUtils.getFileName of
            // the uploaded url, and content is updated to match, so the sender's copy sits where a
            // receiver would store it.
            FileUtils.renameFile(message.content, path + FileUtils.getFileName(message.contentReserve1));
            message.content = path + FileUtils.getFileName(message.contentReserve1);
            message.msgStatus = 3;
            message.fileStatus = 4;
            message.flag = 542;

            ReportRunnable reportcmd2dbTask = new ReportRunnable(message);
            PubWorker.getInstance().post(reportcmd2dbTask);

            sendStatus(message);
        }
    }

    /**
     * Packs url, codec, duration, stamp and token from the message's reserve slots into
     * PPubAudioInfo and posts the marshalled bytes. Codec and duration are cast to short, so
     * values above 32767 wrap.
     */
    public void sendStatus(PubMsgInfo message) {
        PPubAudioInfo audioInfo = new PPubAudioInfo();
        audioInfo.setAppId(LoginSession.getInstance().getPort());
        audioInfo.url = message.contentReserve1;
        audioInfo.codec = (short)message.reserve32_2;
        audioInfo.duration = (short)message.reserve32_1;
        audioInfo.stamp = message.sstamp;
        audioInfo.token = message.reserveString3;

        PubInfo pubInfo = MessageCodec.toStatusSummary(message);
        SendPacketTask task = new SendPacketTask(msgManager, pubInfo, audioInfo.marshall());
        PubWorker.getInstance().post(task);
    }

    private boolean isNotEmpty(String text) {
        return (text != null && (!TextUtils.isEmpty(text)));
    }

    private PubMsgInfo buildMessage(PubAudioInfo audioBody, long fileSize, boolean typeOfText) {
        PubMsgInfo message = new PubMsgInfo();

        message.msgType = 2;
        message.sender = msgManager.getPubUid();
        message.sstamp = msgManager.getSStamp(System.currentTimeMillis());
        message.fromName = LoginSession.getInstance().getSessionId();
        // Without a url the uuid is the file name minus its extension, for example
        // /sdcard/rec/a1b2.amr gives a1b2, so the same file always yields the same uuid. With a
        // url a random UUID is used.
        message.msgUuid = typeOfText ? newUuid() : getFileName(audioBody.filePath);
        message.dir = 0;

        // The slots are: reserve32_1 for duration, reserve32_2 for codec (always 1 here),
        // reserve64_1 for size, contentReserve1 for url and reserveString3 for token. sendStatus
        // reads them back from these same slots.
        message.reserve32_1 = audioBody.duration;
        message.reserve32_2 = 1;
        message.reserve64_1 = fileSize;
        message.contentReserve1 = audioBody.url;
        message.content = audioBody.filePath;
        message.reserveString3 = audioBody.token;

        return message;
    }

    private String getFileName(String filePath) {
        // Takes the text between the last separator and the last dot. A path with no dot makes
        // lastIndexOf return -1 and substring throw, but this is only reached after sendAudio's
        // .amr check.
        int s = filePath.lastIndexOf(File.separator);
        int e = filePath.lastIndexOf(".");
        return filePath.substring(s + 1, e);
    }

    private String newUuid() {
        return UUID.randomUUID().toString();
    }
}
