/*
 * Request event carrying the scanned code text that ScanService sends.
 */
package unnamed;

public class ScanRequest {
    public String qrcode;
}
