/*
 * A map key made of a peer id and an app id, used by OfflineMsgHelper's single-chat table. equals
 * compares both fields. hashCode folds the 64-bit peerId to 32 bits and mixes in appId, so equal
 * keys always hash alike.
 */
package unnamed;

class OfflineMsgKey {
    public long peerId;
    public short appId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OfflineMsgKey that = (OfflineMsgKey) o;

        if (appId != that.appId) return false;
        if (peerId != that.peerId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (int) (peerId ^ (peerId >>> 32));
        result = 31 * result + (int) appId;
        return result;
    }
}
