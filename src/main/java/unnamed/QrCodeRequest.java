/*
 * Group id that MucController.createQRcode sends as guid to the QR-code URL.
 */
package unnamed;

public class QrCodeRequest {
    public long groupId;
}
