package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push server's answer to a registration: this device's token and the push server to connect
 * to, e.g. {"token":"t1","server":{"host":"127.0.0.1","port":"8601"}}.
 */
public class RegistrationResult {
    private String token;
    private Server server;

    public static class Server {
        private String host;
        private String port;

        public String getHost() {
            return host;
        }

        public String getPort() {
            return port;
        }
    }

    /**
     * Null when the answer names no token or no server.
     */
    public static RegistrationResult parse(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        JSONObject s = obj.optJSONObject("server");
        String token = obj.optString("token", "");
        if (s == null || token.length() == 0) {
            return null;
        }
        RegistrationResult result = new RegistrationResult();
        result.token = token;
        result.server = new Server();
        result.server.host = s.getString("host");
        result.server.port = s.getString("port");
        return result;
    }

    public String getToken() {
        return token;
    }

    public Server getServer() {
        return server;
    }
}
