package unnamed;

/**
 * The IM log level that ImClient.setLogLevel sets.
 */
public class LogConfig {
    private static volatile int level;

    public static void setLevel(int level) {
        LogConfig.level = level;
    }
}
