/*
 * Lists the nine upload and download states held in ChatMessage's transferState field.
 */
package unnamed;

public enum TransferState {
    STATE_DEFAULT,
    STATE_UPLOAD,
    STATE_UPLOADING,
    STATE_UPLOAD_SUCCESS,
    STATE_UPLOAD_FAIL,
    STATE_DOWNLOAD,
    STATE_DOWNLOADING,
    STATE_DOWNLOAD_FAIL,
    STATE_DOWNLOAD_SUCCESS
}
