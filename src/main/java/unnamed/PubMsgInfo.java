package unnamed;

/**
 * One public-account message as the pub message table stores it. The typed payloads have no
 * fields of their own: each message type keeps its values in the shared content and reserve slots.
 */
public class PubMsgInfo implements Cloneable {
    public String msgUuid;
    public long msgId;
    public int msgType;
    /** type before a compressed message was unpacked */
    public int originalType;
    public int category;
    public int sessionType;
    public long pubUid;
    public long peerUid;
    public int chatType;
    public long sender;
    public long toUid;
    public String fromName;
    public long sstamp;
    public long stamp;
    public long localStamp;
    public int dir;
    public int msgStatus;
    public int fileStatus;
    public int flag;
    public int qos;
    public String content;
    public String encodedContent;
    public String contentReserve1;
    public String contentReserve2;
    public String contentReserve3;
    public String reserveString1;
    public String reserveString2;
    public String reserveString3;
    public long reserve64_1;
    public long reserve64_2;
    public long reserve64_3;
    public long reserve64_4;
    public long reserve64_5;
    public int reserve32_1;
    public int reserve32_2;
    public int reserve32_3;
    public int reserve32_4;
    public int reserve32_5;
    public String extension;
    public String mediaKey;
    public String mediaName;
    public String title;
    public int subType;
    public int duration;
    public int width;
    public int height;
    public long size;
    public String meta;
    public String url;
    public String description;
    public String icon;
    public long endTime;
    public int repeatMode;
    public String extra;
    public String note;

    /**
     * A field-by-field copy, so an upload task can change its message without touching the caller's.
     */
    public PubMsgInfo copy() {
        try {
            return (PubMsgInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
