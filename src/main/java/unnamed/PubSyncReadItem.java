package unnamed;

/**
 * Read position of one public-account chat: rstamp is the stamp read up to (from the server or
 * another device), lstamp the one last sent from here. Items are equal when they name the same
 * chat.
 */
public class PubSyncReadItem {
    public long chatId;
    public int chatType;
    public long pubUid;
    public long peerUid;
    public short peerAppId;
    public int type;
    public long rstamp;
    public long lstamp;

    public boolean isValid() {
        return rstamp != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PubSyncReadItem)) {
            return false;
        }
        PubSyncReadItem other = (PubSyncReadItem) o;
        return pubUid == other.pubUid && peerUid == other.peerUid && type == other.type;
    }

    @Override
    public int hashCode() {
        return (int) (pubUid ^ (pubUid >>> 32)) * 31 + (int) (peerUid ^ (peerUid >>> 32)) * 7 + type;
    }

    @Override
    public String toString() {
        return "PubSyncReadItem{pubUid=" + pubUid + ", peerUid=" + peerUid + ", type=" + type
                + ", rstamp=" + rstamp + ", lstamp=" + lstamp + ", chatId=" + chatId + ", chatType=" + chatType + "}";
    }
}
