package unnamed;

/**
 * Group chat message packet (uri 26279939). Built by MessageConverter.buildPacketV2 when sending;
 * a received one becomes a MsgInfo through MessageConverter.parseMessageV2. The payload is a Pim*
 * message body with its own header. Wire order: msgUuid, version, retry, msgType, msgId, sender,
 * recver (the group), sendStamp, fromName, groupName, extension, seqId, payload.
 */
public class GroupChatMsgPacket extends ProtoPacket {
    private String msgUuid;
    private byte version;
    // resend count, rewritten by SendCache on each resend
    private byte retry;
    private int msgType;
    private long msgId;
    private long sender;
    private long recver;
    private long sendStamp;
    private String fromName;
    private String groupName;
    private String extension;
    // assigned by the server
    private long seqId;
    private byte[] payload;

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public void setRetry(byte retry) {
        this.retry = retry;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getSender() {
        return sender;
    }

    public void setSender(long sender) {
        this.sender = sender;
    }

    public long getRecver() {
        return recver;
    }

    public void setRecver(long recver) {
        this.recver = recver;
    }

    public long getSendStamp() {
        return sendStamp;
    }

    public void setSendStamp(long sendStamp) {
        this.sendStamp = sendStamp;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getSeqId() {
        return seqId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    @Override
    public byte[] marshall() {
        setUri(26279939);
        pushString16(msgUuid);
        pushByte(version);
        pushByte(retry);
        pushInt(msgType);
        pushInt64(msgId);
        pushInt64(sender);
        pushInt64(recver);
        pushInt64(sendStamp);
        pushString16(fromName);
        pushString16(groupName);
        pushString16(extension);
        pushInt64(seqId);
        pushBytes(payload);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        msgUuid = popString16();
        version = popByte();
        retry = popByte();
        msgType = popInt();
        msgId = popInt64();
        sender = popInt64();
        recver = popInt64();
        sendStamp = popInt64();
        fromName = popString16();
        groupName = popString16();
        extension = popString16();
        seqId = popInt64();
        payload = popBytes();
    }
}
