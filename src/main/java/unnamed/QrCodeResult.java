/*
 * QR-code outcome; qrCodeUrl is non-null exactly when status is SUCCESS.
 */
package unnamed;

public class QrCodeResult extends BaseResult {
    public long groupId;
    public String qrCodeUrl;
}
