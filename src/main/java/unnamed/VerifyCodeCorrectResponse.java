/*
 * Result of checking a verify code. On success, token and phone are filled; on failure, msg is
 * filled. type is mapped back from the numeric code.
 */
package unnamed;

import com.sankuai.xmpp.utils.IntentUtils;

public class VerifyCodeCorrectResponse {
    public int resCode;
    public String token;
    public String phone;
    public String msg;
    public ResetType type;

    /**
     * A non-empty msg marks a failure and is printed instead of the phone.
     */
    @Override
    public String toString() {
        return IntentUtils.isEmpty(this.msg) ? "RegisterResponse,phone=" + this.phone + ",rescode=" + this.resCode : "RegisterResponse,msg=" + this.msg + ",rescode=" + this.resCode;
    }
}
