package unnamed;

/**
 * Mutable id, type and forced flag handed to VcardListener callbacks.
 */
public class VcardRef {

  public boolean forced;
  public VcardType vcardType;
  public long id;

  public VcardRef(boolean forced, VcardType vcardType, long id) {

    this.forced = forced;
    this.vcardType = vcardType;
    this.id = id;
  }
}
