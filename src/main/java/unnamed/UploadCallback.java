/*
 * Receives an upload's result: the raw response body, which may be null on failure.
 */
package unnamed;

public interface UploadCallback {

    void onUploadSuccess(String result);

    void onUploadFailure(String result);

}
