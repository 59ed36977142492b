package unnamed;

/**
 * All levels log under the tag "example_im".
 */
public class ImLog {
    public static void debug(String s) {
        LogUtils2.info("example_im", s);
    }

    public static void info(String s) {
        LogUtils2.debug("example_im", s);
    }

    public static void error(String s) {
        LogUtils2.error("example_im", s);
    }
}
