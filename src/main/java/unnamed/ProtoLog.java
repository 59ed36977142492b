/*
 * Forwards info and error messages to FileLogUtils under the protolink tag.
 */
package unnamed;

public class ProtoLog {
    public static void info(String info) {
        FileLogUtils.info("protolink", info);
    }

    public static void error(String error) {
        FileLogUtils.error("protolink", error);
    }
}
