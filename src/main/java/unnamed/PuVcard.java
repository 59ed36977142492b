/*
 * Holds one public-account vcard: a numeric pubUid, name, flag, avatar path, photo URL, signature,
 * nested AccountDetail extensions, version and timestamp. The constructor sets only the base
 * identity, so every other field is filled through setters afterwards.
 */
package unnamed;

public class PuVcard extends VcardBase {

    private long pubUid;
    private String name;
    private int flag;
    private String avatarPath;
    private String photoUrl;
    private AccountDetail extensions;
    private String signature;
    /**
     * Starts as an empty string rather than null, so getVersion and toString yield "" until
     * setVersion runs.
     */
    private String version = "";
    private long timestamp;

    /**
     * Only forwards the id, creator and type to VcardBase; the other fields keep their defaults of
     * null, 0 or "" until set.
     */
    public PuVcard(long vcardId, long creatorId, VcardType contactType) {
        super(vcardId, creatorId, contactType);
    }

    @Override
    public String toString() {
        return "PUVcard{" +
                "name='" + name + '\'' +
                ", photoURL='" + photoUrl + '\'' +
                ", vcard_extends=" + extensions +
                ", ver='" + version + '\'' +
                ", pubUID=" + pubUid +
                ", timestamp=" + timestamp +
                '}';
    }

    public long getPubUid() {
        return pubUid;
    }

    public void setPubUid(long pubUid) {
        this.pubUid = pubUid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    /**
     * Always returns null; no field backs it.
     */
    public String getReserved() {
        return null;
    }


    public void setName(String name) {
        this.name = name;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    @Override
    public String getEmail() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    @Override
    public String getPhone() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public AccountDetail getExtensions() {
        return extensions;
    }

    public void setExtensions(AccountDetail extensions) {
        this.extensions = extensions;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
