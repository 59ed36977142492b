/*
 * Identifies one chat's read-sync row by chat id, type and app id, and carries its lstamp and
 * rstamp; equality and hashing use only the identity fields.
 */
package unnamed;

public class IMSyncReadItem {
    public long chatId = 0;
    public int chatType = 0;        /* 1:  P2P, 2:群聊 */
    public short peerAppid = 0;
    public long lstamp = 0;
    public long rstamp = 0;



    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("IMSyncReadItem{");
        sb.append("peerAppid=").append(peerAppid);
        sb.append(", chatId=").append(chatId);
        sb.append(", chatType=").append(chatType);
        sb.append(", lstamp=").append(lstamp);
        sb.append(", rstamp=").append(rstamp);
        sb.append('}');
        return sb.toString();
    }

    // 以 chatId、chatType、peerAppid 判断是否同一会话
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // The getClass comparison means a subclass instance never equals an IMSyncReadItem, and
        // stamps are ignored, so items differing only in lstamp are equal.
        if (o == null || getClass() != o.getClass())
            return false;

        IMSyncReadItem item1 = (IMSyncReadItem) o;

        if (this.chatId != item1.chatId)
            return false;
        else if (this.chatType != item1.chatType)
            return false;
        else if (this.peerAppid != item1.peerAppid)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the long the same way Long.hashCode does, then mixes in chatType and peerAppid
        // with 31, matching the fields that equals checks.
        int ret = (int) (chatId ^ (chatId >>> 32));
        ret = 31 * ret + chatType;
        ret = 31 * ret + peerAppid;
        return ret;
    }

    /*
     * 判断item是否有效
     */
    public boolean isValid() {
        // lstamp does not count; an item whose rstamp is still 0 is invalid.
        return chatId > 0 && chatType > 0 && rstamp !=0;
    }
}
