/*
 * A Serializable auth reply with a callback, an app id, a token and AuthData. rescode starts at -1
 * rather than zero, and toString prints all five fields, the token included.
 */
package unnamed;

import java.io.Serializable;

public class MicroAppAuthResponse implements Serializable {
    public String callBack;
    public String appId;
    public String token;
    public AuthData data;

    public int rescode = -1;

    @Override
    public String toString() {
        return "MicroAppAuthResponse{" +
                "callBack='" + callBack + '\'' +
                ", appId='" + appId + '\'' +
                ", token='" + token + '\'' +
                ", data=" + data +
                ", rescode=" + rescode +
                '}';
    }
}
