package unnamed;

/**
 * Logs through ChatKitLogUtils with the configured tag, only while the config reports logging enabled.
 */
public class AppLogger {

    private static ChatKitConfig config = ChatKitConfig.getInstance();

    public static void logError(String msg) {
        if (config.isEnabled()) {
            ChatKitLogUtils.logError(config.getTag(), msg);
        }
    }

    public static void logDebug(String msg) {
        if (config.isEnabled()) {
            ChatKitLogUtils.logDebug(config.getTag(), msg);
        }
    }

}
