/*
 * Result of a password change, posted by the controller; msg is null when resCode is 0.
 */
package unnamed;

public class ChangePasswordResponse {
    public int resCode;
    public String msg;

    @Override
    public String toString() {
        return "ChangePasswordResponse,rescode=" + this.resCode + ",msg=" + this.msg;
    }
}
