package unnamed;

/**
 * The header summary of one public-account message, as MessageCodec.toStatusSummary takes it from
 * the message and PubMgr sends it up in the packet's header.
 */
public class PubInfo {
    public long pubUid;
    public int sessionType;
    public String msgUuid;
    public long toUid;
    public int msgType;
    public long cts;
    public String extension;
    public String fromName;
    public int status;
}
