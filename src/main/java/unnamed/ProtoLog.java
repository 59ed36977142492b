package unnamed;

public class ProtoLog {
    public static void info(String info) {
        LogUtils2.info("protolink", info);
    }

    public static void error(String error) {
        LogUtils2.error("protolink", error);
    }
}
