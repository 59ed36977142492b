package unnamed;

/**
 * With the system property dx.api.server ("host:port") set, the HTTP APIs are asked there; else,
 * with dx.im.server set, at that host, as ReleaseEnvConfig does for the IM server.
 */
public class ReleaseApiConfig extends ApiConfig {
    private static String local(String url) {
        String api = System.getProperty("dx.api.server");
        if (api != null) {
            return "http://" + api;
        }
        String server = System.getProperty("dx.im.server");
        return server != null ? "http://" + server.split(":")[0] : url;
    }

    @Override
    public String getApiBaseUrl() {
        return local("http://api.chat.example");
    }

    @Override
    public String getSecureApiBaseUrl() {
        return local("https://api.chat.example");
    }

    @Override
    public String getPluginBaseUrl() {
        return local("http://api.chat.example") + "/xm-plugins";
    }

    @Override
    public String getEnvironment() {
        return getEnvironmentName();
    }

    public static String getEnvironmentName() {
        return "release";
    }
}
