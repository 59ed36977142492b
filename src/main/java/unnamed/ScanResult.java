/*
 * Scan outcome; title and url stay null unless assigned after construction.
 */
package unnamed;

public class ScanResult {
    public ScanStatus status;
    public String title;
    public String url;

    public ScanResult(ScanStatus status) {
        this.status = status;
    }
}
