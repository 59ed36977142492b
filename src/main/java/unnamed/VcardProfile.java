/*
 * Account detail holding plain profile fields. Name and remark have setters only in this class,
 * while the other fields can be read back.
 */
package unnamed;

public class VcardProfile extends AccountDetail {

    /**
     * Name through remark start as empty strings, age and level as 0, and title, url and address
     * as null until set.
     */
    private String name = "";
    private String email = "";
    private String phone = "";
    private String department = "";
    private String company = "";
    private int age;
    private String remark = "";
    private String title;
    private int level;
    private String url;
    private String address;

    public void setName(String field) {
        name = field;
    }

    /**
     * Getters return fields as stored, so an unset email reads as "" rather than null.
     */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * Age and level are raw ints with no range checks in their setters.
     */
    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
