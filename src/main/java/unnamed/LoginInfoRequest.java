/*
 * Login event consumed by AccountController.requestLoginInfo. password holds the verify code when
 * loginType is BY_VERIFY_CODE, and date is a millisecond time read only by password login.
 */
package unnamed;

public class LoginInfoRequest {
    public String phone;
    public String interCode; //国家区号编号
    public String password;
    public LoginType loginType;
    public int deviceType = 1;
    public short appId = 1;
    public long date;

    /**
     * Leaves the password out of the log.
     */
    @Override
    public String toString() {
        return "LoginInfoRequest,phone=" + this.phone + ",loginType=" + this.loginType;
    }
}
