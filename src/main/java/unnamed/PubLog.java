package unnamed;

/**
 * 描述： 公共号日志
 */
public class PubLog {
    /**
     * info log
     */
    public static void info(String text) {
        FileLogUtils.info("acme_pubsdk:", text);
    }

    /**
     * error log
     */
    public static void debug(String text) {
        // Writes at error level under the same tag as info().
        FileLogUtils.error("acme_pubsdk:", text);
    }
}
