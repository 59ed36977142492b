package unnamed;

/**
 * A web page's JS bridge grant: the micro app and token the server accepted, valid until
 * expiresAt (seconds since the epoch). Kept in JsWebViewHost.jsHandlers under appId + token.
 */
public class JsHandler {
    final String appId;
    final String token;
    final long expiresAt;

    public JsHandler(String appId, String token, long expiresAt) {
        this.appId = appId;
        this.token = token;
        this.expiresAt = expiresAt;
    }
}
