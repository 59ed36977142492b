package unnamed;

/**
 * 公众号客服消息包 (uri 26869777), PPubMsg with the receiving user: built by
 * MessageCodec.buildPubKFPacket and read by MessageCodec.readPubKFMessage.
 * Wire order: msgUuid, version, opType, type, msgId, fromUid, pubUid,
 * toUid, cts, fromName, extension, reserved, message.
 */
public class PPubKFMsg extends ProtoPacket {
    private String msgUuid;
    private byte version;
    private byte opType;
    private int type;
    private long msgId;
    private long fromUid;
    private long pubUid;
    private long toUid;
    private long cts;
    private String fromName;
    private String extension;
    private long reserved;
    private byte[] message;

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public void setOpType(byte opType) {
        this.opType = opType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getMsgId() {
        return msgId;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public long getPubUid() {
        return pubUid;
    }

    public void setPubUid(long pubUid) {
        this.pubUid = pubUid;
    }

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setReserved(long reserved) {
        this.reserved = reserved;
    }

    public byte[] getMessage() {
        return message;
    }

    public void setMessage(byte[] message) {
        this.message = message;
    }

    @Override
    public byte[] marshall() {
        setUri(26869777);
        pushString16(msgUuid);
        pushByte(version);
        pushByte(opType);
        pushInt(type);
        pushInt64(msgId);
        pushInt64(fromUid);
        pushInt64(pubUid);
        pushInt64(toUid);
        pushInt64(cts);
        pushString16(fromName);
        pushString16(extension);
        pushInt64(reserved);
        pushBytes32(message == null ? new byte[0] : message);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        msgUuid = popString16();
        version = popByte();
        opType = popByte();
        type = popInt();
        msgId = popInt64();
        fromUid = popInt64();
        pubUid = popInt64();
        toUid = popInt64();
        cts = popInt64();
        fromName = popString16();
        extension = popString16();
        reserved = popInt64();
        message = popBytes32();
    }
}
