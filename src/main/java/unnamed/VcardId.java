/*
 * Identifies a vcard by id and VcardType, with an optional owner id and a public forced flag.
 * Equality and hashing use only id and type, so ids that differ only in owner or forced count as
 * the same key in hash maps and sets.
 */
package unnamed;

public class VcardId {

  private long ownerId;
  private long id;
  private VcardType vcardType;
  public boolean forced = false;

  public VcardId(long ownerId, long id, VcardType vcardType) {

    this.ownerId = ownerId;
    this.id = id;
    this.vcardType = vcardType;
  }

  public VcardId(long ownerId, long id, VcardType vcardType, boolean forced) {

    this.ownerId = ownerId;
    this.id = id;
    this.vcardType = vcardType;
    this.forced = forced;
  }

  /**
   * Leaves ownerId at 0 and forced false.
   */
  public VcardId(long id, VcardType vcardType) {

    this.id = id;
    this.vcardType = vcardType;
  }

  public VcardId(long id, VcardType vcardType, boolean forced) {

    this.id = id;
    this.vcardType = vcardType;
    this.forced = forced;
  }

  public long getOwnerId() {
    return ownerId;
  }

  public long getId() {
    return id;
  }

  public VcardType getVcardType() {
    return vcardType;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    VcardId vcardId = (VcardId) o;

    if (id != vcardId.id) {
      return false;
    }
    if (vcardType != vcardId.vcardType) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit id into an int by xoring its high and low halves, so id 1 gives 1, then
    // mixes in the type's hash.
    int result = (int) (id ^ (id >>> 32));
    result = 31 * result + (vcardType != null ? vcardType.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Shows the id, type and forced flag but not ownerId.
    return "VcardId{" +
        "id=" + id +
        ", vcardType=" + vcardType +
        ", isForce=" + forced +
        '}';
  }
}
