package unnamed;

/**
 * Told by FluentHttpRequest how many bytes of a request body have been sent so far.
 */
public interface UploadProgressListener {

    void onProgress(long uploaded, long total);
}
