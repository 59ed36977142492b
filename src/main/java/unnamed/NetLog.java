package unnamed;

/**
 * <p>日志对象。</p>
 */
public class NetLog {
    /**
     * Both methods write under the tag example_net; debug goes through LogUtils2.error.
     */
    public static void info(String msg) {
        LogUtils2.info("example_net", msg);
    }

    public static void debug(String msg) {
        LogUtils2.error("example_net", msg);
    }
}
