/*
 * Static helpers that forward each message to FileLogUtils under the fixed tag "example_im", so
 * callers never pass a tag.
 */
package unnamed;

public class ImLog {
    public static void debug(String s) {
        FileLogUtils.info("example_im", s);
    }

    public static void info(String s) {
        FileLogUtils.debug("example_im", s);
    }

    public static void error(String s) {
        FileLogUtils.error("example_im", s);
    }
}
