package unnamed;

/**
 * Both levels share one tag, so a single filter shows every SDK log.
 */
public class DataLog {
    public static void logInfo(String message) {
        LogUtils2.info("example_datasdk", message);
    }

    public static void logError(String message) {
        LogUtils2.error("example_datasdk", message);
    }
}
