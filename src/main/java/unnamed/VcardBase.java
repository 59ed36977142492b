/*
 * Abstract base for all vcards. It holds the VcardId built from the constructor arguments, a
 * status that stays -1 until set and an int flags value; subclasses supply the name, subtitle,
 * email and phone.
 */
package unnamed;

public abstract class VcardBase {

    private VcardId vcardId;
    private int status = -1;
    /**
     * VcardFactory stores the cid here for users and groups and the sort order for services.
     */
    private int flags;

    public VcardBase(long ownerId, long id, VcardType type) {
        vcardId = new VcardId(ownerId, id, type);
    }

    public VcardBase(long id, VcardType type) {
        vcardId = new VcardId(id, type);
    }

    public VcardId getVcardId() {
        return vcardId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public abstract String getName();

    public abstract String getSubtitle();

    public abstract String getEmail();

    public abstract String getPhone();

}
