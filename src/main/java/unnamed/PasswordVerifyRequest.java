/*
 * Event asking to check a password for the given uid and xsid; toString logs only the uid.
 */
package unnamed;

public class PasswordVerifyRequest {
    public long uid;
    public String password;
    public String xsid;
    public int deviceType = 1;
    public short appId = 1;

    @Override
    public String toString() {
        return "PasswordVerifyRequest,uid=" + this.uid;
    }
}
