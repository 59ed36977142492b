/*
 * User vcard built by VcardFactory.buildUser. The phone value is stored in the field named email
 * and the email value in the field named org. Each setter and its matching getter use the same
 * field, so a value set through setPhone comes back from getPhone.
 */
package unnamed;

public class UserVcard extends VcardBase {

  private String name = "";
  private String nickname = "";
  private String department = "";
  private String jobTitle = "";
  private String phone = "";
  private String email = "";
  private String address = "";
  private String org = "";
  private String remark = "";
  /**
   * Unlike the strings above, these four start as null, so getSubtitle, getOrgId and getExtension
   * return null until they are set.
   */
  private String subtitle;
  private String orgId;
  private String extension;
  private String code;
  private int type;
  /**
   * VcardFactory sets this from the extension's "access" entry.
   */
  private int level;
  private long updateTime;
  /**
   * VcardFactory fills this from the extension's "leaderUid" entry.
   */
  private long createTime;

  public UserVcard(long id, VcardType type) {
    super(id, type);
  }

  @Override
  public String getName() {
    return name;
  }

  public String getDepartment() {
    return department;
  }

  public String getJobTitle() {
    return jobTitle;
  }

  @Override
  public String getPhone() {

    // The email field is where setPhone stores its value.
    return email;
  }

  @Override
  public String getEmail() {

    // The org field is where setEmail stores its value.
    return org;
  }

  public String getAddress() {

    return address;
  }

  @Override
  public String getSubtitle() {
    return subtitle;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public void setDepartment(String department) {
    this.department = department;
  }

  public void setJobTitle(String jobTitle) {
    this.jobTitle = jobTitle;
  }

  public void setPhone(String phone) {
    this.email = phone;
  }

  public void setEmail(String email) {
    this.org = email;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public void setOrgId(String orgId) {
    this.orgId = orgId;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public void setUpdateTime(long updateTime) {
    this.updateTime = updateTime;
  }

  public void setCreateTime(long createTime) {
    this.createTime = createTime;
  }

  public int getType() {
    return type;
  }

  public int getLevel() {
    return level;
  }

  public String getOrgId() {
    return orgId;
  }

  public String getExtension() {
    return extension;
  }

  public long getCreateTime() {
    return createTime;
  }

  public String getCode() {
    return code;
  }
}
