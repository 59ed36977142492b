package unnamed;

/**
 * Pushed when a group message is recalled: the recalled message's ids, stamp, sender, group and
 * extension. MessageConverter.fromRecallV2 turns it into the recall notice.
 * ImClient.cancelGroupMsg sends the same packet as the recall request (uid is the sender, slId the
 * group, sstamp the send stamp); the request adds the device type and session id at the end and
 * the server fills in fromName.
 */
public class RemovedNotify extends ProtoPacket {
    private String msgUuid;
    private long msgId;
    private long sendStamp;
    private long sender;
    private long recver;
    private String fromName;
    private String groupName;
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

    public String getFromName() {
        return fromName;
    }

    public String getGroupName() {
        return groupName;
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

    public void setGroupName(String groupName) {
        this.groupName = groupName;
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
        setUri(26280239);
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(sendStamp);
        pushInt64(sender);
        pushInt64(recver);
        pushString16(fromName);
        pushString16(groupName);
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
        fromName = popString16();
        groupName = popString16();
        extension = popString16();
        deviceType = popByte();
        sessionId = popString16();
    }
}
