package unnamed;

/**
 * The read-sync stamps of one chat (chatId, chatType, peerAppid): lstamp, the stamp of the last
 * message read here, and rstamp, the one last reported by the server.
 */
public class ImSyncReadItem {
    public long chatId = 0;
    public int chatType = 0;
    public short peerAppid = 0;
    public long lstamp = 0;
    public long rstamp = 0;
}
