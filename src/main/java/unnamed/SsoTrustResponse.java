/*
 * Wraps the server's JSON reply, or null when the request failed or returned no body.
 */
package unnamed;

import org.json.JSONObject;

public class SsoTrustResponse {
    public JSONObject data;

    public SsoTrustResponse(JSONObject data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "SsoTrustResponse{data='" + data + "'}";
    }
}
