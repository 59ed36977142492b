/*
 * Outcome values a ScanResult can carry in its status field.
 */
package unnamed;

public enum ScanStatus {
    SUCCESS,
    TIMEOUT,
    ERROR
}
