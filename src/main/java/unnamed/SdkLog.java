package unnamed;

/**
 * Sends all SDK messages through FileLogUtils under one fixed tag.
 */
public class SdkLog {
    public static void info(String msg) {
        FileLogUtils.info("sample_uinfosdk", msg);
    }

    public static void error(String msg) {
        FileLogUtils.error("sample_uinfosdk", msg);
    }
}
