/*
 * Result of a password check, posted by AccountController.onPasswordVerifyResult.
 */
package unnamed;

public class PasswordVerifiedResponse {
    public int resCode;
    public String msg;

    @Override
    public String toString() {
        return "PasswordVerifiedResponse,rescode=" + this.resCode + ",msg=" + this.msg;
    }
}
