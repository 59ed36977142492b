package unnamed;

import android.content.Context;

/**
 * Where the push client registers and how long it waits before trying again. The system property
 * dx.push.server ("host:port") points it at a push server on this machine, e.g. 127.0.0.1:8600.
 */
public class ServerConfig {
    private static ServerConfig instance;

    private static final long[] RETRY_DELAYS = {5000L, 10000L, 30000L, 60000L, 120000L, 300000L};

    public static synchronized ServerConfig getInstance(Context context) {
        if (instance == null) {
            instance = new ServerConfig();
        }
        return instance;
    }

    public String getBaseUrl() {
        String server = System.getProperty("dx.push.server");
        return server != null ? "http://" + server : "http://push.example";
    }

    public String getRegisterUrl() {
        return getBaseUrl() + "/register/v1";
    }

    public String getServiceName() {
        return "mtmp";
    }

    /**
     * Waits grow with the failed tries in a row and stay at five minutes from the sixth on.
     */
    public long getRetryDelay(int retryCount) {
        return RETRY_DELAYS[Math.max(0, Math.min(retryCount, RETRY_DELAYS.length - 1))];
    }
}
