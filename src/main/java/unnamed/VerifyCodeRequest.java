/*
 * Event asking for a verify code to be sent to a phone for one of four purposes. The controller
 * turns type into code 2, 3, 4 or 5.
 */
package unnamed;

public class VerifyCodeRequest {
    public VerifyCodeType type;
    public String phone;
    public String interCode; //国家区号编号
    public VerifyCodeRequest() {
    }

    /**
     * Only login and register get a labelled line. Change-phone and password-forget requests fall
     * back to Object.toString.
     */
    @Override
    public String toString() {
        switch (this.type) {
            case verifyCode_login:
                return  "VerifyCodeRequest,phone=" + this.phone + ",type=login";
            case verifyCode_register:
                return  "VerifyCodeRequest,phone=" + this.phone + ",type=register";
        }

        return super.toString();
    }

}
