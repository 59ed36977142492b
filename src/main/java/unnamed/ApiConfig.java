package unnamed;

/**
 * Base addresses of the HTTP APIs for one environment; ApiEnvironment holds the current one and
 * DevApiConfig, StagingApiConfig and ReleaseApiConfig fill it in.
 */
public abstract class ApiConfig {

    public abstract String getApiBaseUrl();

    public abstract String getSecureApiBaseUrl();

    public abstract String getPluginBaseUrl();

    /**
     * "develop", "staging" or "release"; SdkManager.setEnvironment maps it to the IM EnvType.
     */
    public abstract String getEnvironment();

    public String getBaseUrl() {
        return getApiBaseUrl();
    }
}
