package unnamed;

import org.apache.http.Header;

/**
 * Callbacks of one image download, on the main thread: onStart, onProgress while bytes arrive,
 * onSuccess with the body or onFailure, then onFinish. The tag names the request, the image URL,
 * so a handler shared by several requests can tell which one answered.
 */
public class ImageResponseHandler {
    protected String tag;

    /** Sets the tag and returns this handler, to pass it on in the same expression. */
    public ImageResponseHandler setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public void onStart() {
    }

    public void onProgress(long written, long contentLength) {
    }

    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    }

    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }

    public void onFinish() {
    }
}
