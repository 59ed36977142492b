/*
 * Public service vcard filled by VcardFactory.buildService. Its string fields start empty, so the
 * getters return "" until they are set. The source type stays null unless the service type is 1, 2
 * or 3.
 */
package unnamed;

public class PublicServiceVcard extends VcardBase {

  private String name = "";
  private String phone = "";
  private String email = "";
  private String note = "";
  private String subtitle = "";
  /**
   * Holds a value of its own, set through setId and separate from the id in the VcardId given to
   * the base constructor.
   */
  private long id;
  private VcardSource type;

  public PublicServiceVcard(long id, VcardType type) {
    super(id, type);
  }

  public VcardSource getType() {
    return type;
  }

  public void setType(VcardSource type) {
    this.type = type;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getEmail() {
    return email;
  }

  public String getNote() {
    return note;
  }

  @Override
  public String getPhone() {
    return phone;
  }

  @Override
  public String getSubtitle() {
    return subtitle;
  }
}
