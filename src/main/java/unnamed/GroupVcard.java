/*
 * Group vcard filled by VcardFactory.buildGroup. Its strings start empty. Phone has no setter, so
 * getPhone returns an empty string, and getSubtitle returns null.
 */
package unnamed;

public class GroupVcard extends VcardBase {

  private long groupId;
  private String name = "";
  private String phone = "";
  private String note = "";
  private String email = "";

  public GroupVcard(long id, VcardType type) {
    super(id, type);
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public void setGroupId(long groupId) {
    this.groupId = groupId;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getSubtitle() {
    return null;
  }

  public String getNote() {
    return note;
  }

  @Override
  public String getPhone() {
    return phone;
  }

  @Override
  public String getEmail() {
    return email;
  }
}
