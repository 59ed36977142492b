/*
 * Event submitting a received verify code for a phone. type decides whether RegisterTask gets code
 * 2 or 5.
 */
package unnamed;

public class VerifyCodeCorrectRequest {
    public String verifyCode;
    public String phone;
    public String interCode; //国家区号编号
    public ResetType type;

    public VerifyCodeCorrectRequest() {
    }

    @Override
    public String toString() {
        return "VerifyCodeCorrectRequest,phone=" + this.phone;
    }
}
