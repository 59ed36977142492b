/*
 * Staging ApiConfig: all three base URLs use the staging host over plain http, and the environment
 * name is "staging", the name ApiEnvironment maps to this class.
 */
package unnamed;

public class StagingApiConfig extends ApiConfig {
    @Override
    public String getApiBaseUrl() {
        return "http://api.st.chat.example";
    }

    @Override
    public String getSecureApiBaseUrl() {
        return "http://api.st.chat.example";
    }

    @Override
    public String getPluginBaseUrl() {
        return "http://api.st.chat.example/xm-plugins";
    }

    @Override
    public String getEnvironment() {
        return getEnvironmentName();
    }

    public static String getEnvironmentName() {
        return "staging";
    }
}
