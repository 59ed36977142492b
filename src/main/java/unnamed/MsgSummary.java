package unnamed;

public class MsgSummary {
    public String title;
    public long groupId;
    public short peerAppid;
    public long updateTime;
    public String avatarUrl;
    public String ownerName;
    public int memberCount;
    public long timestamp;
    public String extra;
}
