package unnamed;

/**
 * <p>日志对象。</p>
 */
public class NetLog {
    /**
     * Both methods write under the tag example_net; debug goes through FileLogUtils.error.
     */
    public static void info(String msg) {
        FileLogUtils.info("example_net", msg);
    }

    public static void debug(String msg) {
        FileLogUtils.error("example_net", msg);
    }
}
