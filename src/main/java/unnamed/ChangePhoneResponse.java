/*
 * Result of a phone change, posted by the controller; msg is null on success.
 */
package unnamed;

public class ChangePhoneResponse {
    public int resCode;
    public String msg;

    @Override
    public String toString() {
        return "ChangePhoneResponse,resCode=" + this.resCode + ",msg=" + this.msg;
    }
}
