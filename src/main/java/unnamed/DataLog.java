/*
 * Writes info and error lines to the file log under one fixed data SDK tag.
 */
package unnamed;

public class DataLog {
    public static void logInfo(String message) {
        FileLogUtils.info("example_datasdk", message);
    }

    public static void logError(String message) {
        FileLogUtils.error("example_datasdk", message);
    }
}
