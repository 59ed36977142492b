/*
 * Result of sending a verify code, with type mapped back from the numeric code 2 to 5 by
 * AccountController.
 */
package unnamed;

public class VerifyCodeResponse {
    public VerifyCodeType type;
    public int resCode;
    public String msg;

    public VerifyCodeResponse() {
    }

    /**
     * As in VerifyCodeRequest, only login and register produce labelled text. The other two
     * purposes use Object.toString.
     */
    @Override
    public String toString() {
        switch (this.type) {
            case verifyCode_login:
                return "VerifyCodeResponse,rescode=" + this.resCode + "msg=" + this.msg + ",type=login";
            case verifyCode_register:
                return "VerifyCodeResponse,rescode=" + this.resCode + "msg=" + this.msg + ",type=register";
        }

        return super.toString();
    }
}
