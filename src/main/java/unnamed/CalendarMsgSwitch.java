/*
 * Sends and receives calendar messages for a PubMgr. sendCalendar builds a PubMsgInfo of msgType 5
 * whose reserve slots carry the event data, and sendCalendarMsg saves it and packs the same slots
 * into a PPubCalendarInfo. The result is posted as a packet with no upload step. Received messages
 * are deduplicated by msgUuid, stored with fileStatus 14 and added to the manager's pending list.
 */
package unnamed;

public class CalendarMsgSwitch implements PubMessageHandler {

    private PubMgr msgManager = null;

    public CalendarMsgSwitch(PubMgr pubMgr) {
        this.msgManager = pubMgr;
    }

    @Override
    public int sendMessage(PubMessage message) {
        return sendCalendar(message);
    }

    @Override
    public int resendMessage(PubMsgInfo message) {
        // Refreshes sstamp and always returns 0; unlike the audio handler, nothing is checked
        // before the packet is sent again.
        message.sstamp = msgManager.getSStamp(System.currentTimeMillis());
        sendCalendarMsg(message);
        return 0;
    }

    @Override
    public void onRecvMessage(PubMsgInfo message) {
        // A msgUuid already in the database is acked again and ignored, so redelivery adds no
        // second row.
        PubMsgInfo dbMsg = PubDBService.getInstance().getMsgDao().getMsg(message.msgUuid);
        if (dbMsg != null) {
            msgManager.ackMsg(message.msgId, message.sender, message.category);
            PubLog.info("CalendarmsgHandler.onRecvMessage, duplicate msg, uuid=" + message.msgUuid + ", msgId=" + message.msgId);
            return;
        }

        message.fileStatus = 14;
        message.flag = 4095;
        SingleMsgTask receiveTask = new SingleMsgTask(this, message);
        PubWorker.getInstance().post(receiveTask);

        msgManager.saveMsgToDb(message);
        msgManager.addPendingMsg(MessageCodec.toOutMessage(message));
    }

    @Override
    public void ackMessage(long msgId, long uid, int category) {
        msgManager.ackMsg(msgId, uid, category);
    }

    public int sendCalendar(PubMessage message) {
        long currTime = System.currentTimeMillis();
        // Returns 4 when isNearServerTime reports true for now; otherwise the send time is
        // recorded after the packet is posted.
        if (msgManager.isNearServerTime(currTime))
            return 4;

        PubMsgInfo msgInfo = buildMessage((PubCalendarInfo)message.body);
        msgInfo.category = message.category;
        msgInfo.pubUid = message.pubUid;
        msgInfo.peerUid = message.peerUid;
        msgInfo.extension = message.extension;

        sendCalendarMsg(msgInfo);
        msgManager.setLastServerTime(currTime);

        return 0;
    }

    private void sendCalendarMsg(PubMsgInfo message) {
        // The message is saved as msgStatus 3, fileStatus 4 and flag 4095 before its packet is
        // built.
        message.msgStatus = 3;
        message.fileStatus = 4;
        message.flag = 4095;

        SingleMsgTask sendTask = new SingleMsgTask(msgManager, message, true);
        PubWorker.getInstance().post(sendTask);
        msgManager.saveMsgToDb(message);

        PPubCalendarInfo calendarInfo = new PPubCalendarInfo();
        calendarInfo.setAppId(LoginSession.getInstance().getPort());
        // Reads back exactly the slots buildMessage fills; a field moved in one method has to move
        // in the other, or the packet carries the wrong value.
        calendarInfo.dtstart = message.reserve64_1;
        calendarInfo.dtend = message.reserve64_2;
        calendarInfo.calendarId = message.reserve64_3;
        calendarInfo.summary = message.contentReserve1;
        calendarInfo.location = message.contentReserve2;
        calendarInfo.trigger = message.contentReserve3;
        calendarInfo.participant = message.reserveString1;
        calendarInfo.remark = message.reserveString2;

        sendBytes(message, calendarInfo.marshall());
    }

    /**
     * Maps summary, location and trigger to contentReserve1 to 3, participant and remark to
     * reserveString1 and 2, and dtstart, dtend and calendarId to reserve64_1 to 3; content stays
     * empty.
     */
    private PubMsgInfo buildMessage(PubCalendarInfo cardBody) {
        PubMsgInfo message = new PubMsgInfo();

        message.msgType = 5;
        message.sender = msgManager.getPubUid();
        message.sstamp = msgManager.getSStamp(System.currentTimeMillis());
        message.fromName = LoginSession.getInstance().getSessionId();
        message.msgUuid = msgManager.genUuid();
        message.dir = 0;
        message.content = "";

        message.contentReserve1 = cardBody.summary;
        message.contentReserve2 = cardBody.location;
        message.contentReserve3 = cardBody.trigger;
        message.reserveString1 = cardBody.participant;
        message.reserveString2 = cardBody.remark;
        message.reserve64_1 = cardBody.dtstart;
        message.reserve64_2 = cardBody.dtend;
        message.reserve64_3 = cardBody.calendarId;

        return message;
    }

    private void sendBytes(PubMsgInfo message, byte[] data) {
        PubInfo pubInfo = MessageCodec.toStatusSummary(message);
        SendPacketTask sendTask = new SendPacketTask(msgManager, pubInfo, data);
        PubWorker.getInstance().post(sendTask);
    }
}
