package unnamed;

/**
 * Sends all SDK messages through LogUtils2 under one fixed tag.
 */
public class SdkLog {
    public static void info(String msg) {
        LogUtils2.info("sample_uinfosdk", msg);
    }

    public static void error(String msg) {
        LogUtils2.error("sample_uinfosdk", msg);
    }
}
