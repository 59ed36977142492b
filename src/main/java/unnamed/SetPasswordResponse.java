/*
 * Result of a password set, posted by AccountController.onSetPasswordResult.
 */
package unnamed;

public class SetPasswordResponse {
    public int resCode;
    public String msg;

    @Override
    public String toString() {
        return "SetPasswordResponse,rescode=" + this.resCode + ",msg=" + this.msg;
    }
}
