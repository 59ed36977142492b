package unnamed;

/**
 * With the system property dx.im.server ("host:port") set, the HTTP APIs are asked at that host,
 * as ReleaseEnvConfig does for the IM server.
 */
public class ReleaseApiConfig extends Authenticator {
    private static String local(String url) {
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
