package unnamed;

/**
 * A public-account message as it is handed to and from the message handlers: the header fields
 * and the typed payload.
 */
public class PubMessage {
    public String msgUuid;
    public long msgId;
    public int msgType;
    public int category;
    public int sessionType;
    public long pubUid;
    public long peerUid;
    public short channel;
    public long fromUid;
    public long toUid;
    public String fromName;
    public String fromNick;
    public long cts;
    public int msgStatus;
    public int fileStatus;
    public int qos;
    public String extension;
    public String extra;
    public Object body;
}
