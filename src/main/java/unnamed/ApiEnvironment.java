/*
 * Keeps one static ApiConfig chosen by setEnvironment; getConfig returns the latest choice, or
 * null if setEnvironment has never been called.
 */
package unnamed;

public class ApiEnvironment {
    private static ApiConfig config;

    public static final void setEnvironment(String env) {
        // A null name, "develop" and any unknown name all fall back to the dev config.
        if (env == null || env.equals("develop")) {
            config = new DevApiConfig();
        } else if (env.equals("staging")) {
            config = new StagingApiConfig();
        } else if (env.equals("release")) {
            config = new ReleaseApiConfig();
        } else {
            config = new DevApiConfig();
        }
    }

    public static final ApiConfig getConfig() {
        return config;
    }
}
