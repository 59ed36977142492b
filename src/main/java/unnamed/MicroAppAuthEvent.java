package unnamed;

/**
 * Asks for a micro app's JS SDK authorisation: the app's key, the access token that the page
 * passed in and the name of the page's callback that receives the answer (MicroAppAuthResponse).
 */
public class MicroAppAuthEvent {
    public String jsAccessToken;
    public String appKey;
    public String callBack;

    public MicroAppAuthEvent(String jsAccessToken, String appKey, String callBack) {
        this.jsAccessToken = jsAccessToken;
        this.appKey = appKey;
        this.callBack = callBack;
    }

    @Override
    public String toString() {
        return "MicroAppAuthEvent{appKey=" + appKey + ", jsAccessToken=" + jsAccessToken
                + ", callBack=" + callBack + '}';
    }
}
