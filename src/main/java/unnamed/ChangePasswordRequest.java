/*
 * Event carrying the current and new password for ChangePasswordTask; appId and deviceType default
 * to 1.
 */
package unnamed;

public class ChangePasswordRequest {
    public long uid;
    public String password;
    public String newPassword;
    public String xsid;
    public short appId = 1;
    public int deviceType = 1;

    /**
     * Logs only the uid, leaving both passwords out.
     */
    @Override
    public String toString() {
        return "ChangePasswordRequest,uid=" + this.uid;
    }
}
