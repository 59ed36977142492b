/*
 * Connection-state event posted on the main bus. Its defaults are UNKONW, no_care and what 0, and
 * setting a state also stores this message as the shared settings, so the newest message to have
 * its state set is the one LoginController later reads back.
 */
package unnamed;

import com.sankuai.xmpp.DxContext;

import java.io.Serializable;

public class StateMessage implements Serializable {

    private ConnectState connectState = ConnectState.UNKONW;
    public FailKind failKinds = FailKind.no_care;
    // 用来传送状态整型的
    public int what;


    /**
     * The settings are overwritten on every call, even if the message is never posted.
     */
    public void setConnectState(ConnectState newConnState) {
        this.connectState = newConnState;
        DxContext.getInstance().setSettings(this);
    }


    public ConnectState getConnectState() {
        return connectState;
    }


    @Override
    public String toString() {
        return "NetWorkStateNotify{" +
                "connectState=" + connectState +
                ", failKinds=" + failKinds +
                ", what=" + what +
                '}';
    }


    /**
     * Returns null for no_care and for a null kind; not_authorized and invalid_authzid share one
     * message.
     */
    public String getFailMessage() {
        String reason = null;
        if (null != failKinds) {
            switch (failKinds) {
                case account_disabled:
                    reason = "账号已被停止使用";
                    break;
                case bind_conflicted:
                    reason = "账号已在其他设备登录";
                    break;
                case credentials_expired:
                    reason = "登录授权已过期";
                    break;
                case not_authorized:
                case invalid_authzid:
                    reason = "登录未被授权";
                    break;
                default:
                    break;
            }
        }
        return reason;
    }
}
