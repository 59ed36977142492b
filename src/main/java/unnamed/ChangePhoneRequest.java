/*
 * Event for a phone-number change, carrying the new number and country code plus the password and
 * verify code. appId and deviceType default to 1.
 */
package unnamed;

public class ChangePhoneRequest {
    public long uid;
    public String newPhone;
    public String newInterCode;
    public String password;
    public String code;
    public String xsid;
    public int deviceType = 1;
    public short appId = 1;

    /**
     * Logs uid and new phone, but not the password or code.
     */
    @Override
    public String toString() {
        return "ChangePhoneRequest,uid=" + this.uid + ",newPhone=" + this.newPhone;
    }
}
