/*
 * Login outcome posted by AccountController for both login paths and for failures. Success fills
 * uid, xsid, cid, sso and the type (plus token for verify-code login); failure fills only resCode
 * and msg.
 */
package unnamed;

import com.sankuai.xmpp.utils.IntentUtils;

public class HttpLoginResponse {
    public int resCode;
    public long uid; // 8byte
    public String token;
    public String xsid;
    public String msg;
    public int cid; // 4byte
    public String sso;
    public LoginType loginType;

    /**
     * A non-empty msg marks a failure and is printed. Otherwise, both login types print the same
     * code and uid, and an unmatched type falls back to Object.toString.
     */
    @Override
    public String toString() {
        if (!IntentUtils.isEmpty(this.msg)) {
            return "LoginResponse,res=" + this.resCode + ",msg=" + this.msg;
        }
        switch (this.loginType) {
            case BY_PASSWORD:
                return "LoginResponse,res=" + this.resCode + ",uid=" + this.uid;
            case BY_VERIFY_CODE:
                return "LoginResponse,res=" + this.resCode + ",uid=" + this.uid;

        }

        return super.toString();
    }
}
