package unnamed;

/**
 * errorType becomes the finish code in PubDownloadTask: 101 stops without a retry, and other codes
 * are retried.
 */
class PubDownloadException extends Exception {
    public PubDownloadException(int errorType, String msg) {
        super(msg);
        this.errorType = errorType;
    }

    public PubDownloadException(int errorType, String msg, Throwable throwable) {
        super(msg, throwable);
        this.errorType = errorType;
    }

    public int errorType;

}
