package unnamed;

/**
 * Pushed when a one-to-one message is recalled: the recalled message's ids, stamp, parties and
 * extension. MessageConverter.fromRecallV1 turns it into the recall notice.
 * ImClient.cancelChatMsg sends the same packet as the recall request (uid is the sender, slId the
 * peer, sstamp the send stamp); the request adds the device type and session id at the end and the
 * server fills in fromName.
 */
public class DeletedNotify extends ProtoPacket {
    private String msgUuid;
    private long msgId;
    private long sendStamp;
    private long sender;
    private long recver;
    private short peerAppId;
    private String fromName;
    private String extension;
    private byte deviceType;
    private String sessionId;

    public String getMsgUuid() {
        return msgUuid;
    }

    public long getMsgId() {
        return msgId;
    }

    public long getSendStamp() {
        return sendStamp;
    }

    public long getSender() {
        return sender;
    }

    public long getRecver() {
        return recver;
    }

    public short getPeerAppId() {
        return peerAppId;
    }

    public String getFromName() {
        return fromName;
    }

    public String getExtension() {
        return extension;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setSstamp(long sstamp) {
        this.sendStamp = sstamp;
    }

    public void setUid(long uid) {
        this.sender = uid;
    }

    public void setSlId(long slId) {
        this.recver = slId;
    }

    public void setPeerAppId(short peerAppId) {
        this.peerAppId = peerAppId;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public byte[] marshall() {
        setUri(26280237);
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(sendStamp);
        pushInt64(sender);
        pushInt64(recver);
        pushShort(peerAppId);
        pushString16(fromName);
        pushString16(extension);
        pushByte(deviceType);
        pushString16(sessionId);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        msgUuid = popString16();
        msgId = popInt64();
        sendStamp = popInt64();
        sender = popInt64();
        recver = popInt64();
        peerAppId = popShort();
        fromName = popString16();
        extension = popString16();
        deviceType = popByte();
        sessionId = popString16();
    }
}
