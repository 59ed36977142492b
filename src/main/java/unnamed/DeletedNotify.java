package unnamed;

/**
 * Pushed when a one-to-one message is recalled: the recalled message's ids, stamp, parties and
 * extension. MessageConverter.fromRecallV1 turns it into the recall notice.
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
    }
}
