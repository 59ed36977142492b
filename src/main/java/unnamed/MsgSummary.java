/*
 * Holds one message's summary as public, freely writable fields, with no methods or checks.
 */
package unnamed;

public class MsgSummary {
    public String msgUuid;
    public long recver;
    public short peerAppid;
    public long sender;
    public String fromName;
    public String groupName;
    public int msgtype;
    public long sstamp;
    public String extension;
}
