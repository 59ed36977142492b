package unnamed;

/**
 * errorType becomes the finish code in PubDownloadTask: 101 stops without a retry, and other codes
 * are retried.
 */
class DownloadException2 extends Exception {
    public DownloadException2(int errorType, String msg) {
        super(msg);
        this.errorType = errorType;
    }

    public DownloadException2(int errorType, String msg, Throwable throwable) {
        super(msg, throwable);
        this.errorType = errorType;
    }

    public int errorType;

}
