package unnamed;

public class ReleaseApiConfig extends Authenticator {
    @Override
    public String getApiBaseUrl() {
        return "http://api.chat.example";
    }

    @Override
    public String getSecureApiBaseUrl() {
        return "https://api.chat.example";
    }

    @Override
    public String getPluginBaseUrl() {
        return "http://api.chat.example/xm-plugins";
    }

    @Override
    public String getEnvironment() {
        return getEnvironmentName();
    }

    public static String getEnvironmentName() {
        return "release";
    }
}
