/*
 * Development ApiConfig: all three base URLs point at the dev host over plain http, and the
 * environment name "develop" is also what ApiEnvironment falls back to.
 */
package unnamed;

public class DevApiConfig extends ApiConfig {

    @Override
    public String getApiBaseUrl() {
        return "http://api.dev.chat.example";
    }

    @Override
    public String getSecureApiBaseUrl() {
        return "http://api.dev.chat.example";
    }

    @Override
    public String getPluginBaseUrl() {
        return "http://api.dev.chat.example/xm-plugins";
    }

    @Override
    public String getEnvironment() {
        return getEnvironmentName();
    }

    public static String getEnvironmentName() {
        return "develop";
    }
}
