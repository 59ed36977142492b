/*
 * Holds one business account from the roster reply. Only the three ids take part in equality and
 * hashing, so the name, status and search key never affect them.
 */
package unnamed;

public class BizContact {
    private long bizId;
    private long bizUid;
    private long pubUid;
    private String bizName;
    private int status;
    private String searchKey;

    public long getBizUid() {
        return bizUid;
    }

    public void setBizUid(long bizUid) {
        this.bizUid = bizUid;
    }

    public long getPubUid() {
        return pubUid;
    }

    public void setPubUid(long pubUid) {
        this.pubUid = pubUid;
    }

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public long getBizId() {
        return bizId;
    }

    public void setBizId(long bizId) {
        this.bizId = bizId;
    }

    /**
     * Two contacts are equal when bizId, bizUid and pubUid all match, the same three ids that
     * hashCode combines.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BizContact that = (BizContact) o;

        if (bizId != that.bizId) return false;
        if (bizUid != that.bizUid) return false;
        if (pubUid != that.pubUid) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each long is folded to 32 bits by XORing its high half into its low half, then the
        // results are combined with multiplier 31. For example, bizId = (1L << 32) | 5 folds to 5
        // ^ 1 = 4.
        int result = (int) (bizId ^ (bizId >>> 32));
        result = 31 * result + (int) (bizUid ^ (bizUid >>> 32));
        result = 31 * result + (int) (pubUid ^ (pubUid >>> 32));
        return result;
    }
}
