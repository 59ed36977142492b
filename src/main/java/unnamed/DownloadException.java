/*
 * Checked exception carrying an integer code, which DownloadTask.download copies into the status
 * it passes to finish.
 */
package unnamed;

class DownloadException extends Exception {
    public int errorType;

    public DownloadException(int errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public DownloadException(int errorType, String message, Throwable cause) {
        super(message, cause);
        this.errorType = errorType;
    }
}
