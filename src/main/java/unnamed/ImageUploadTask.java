/*
 * Uploads one local image file as the body of an HTTP POST when run, and reports the outcome
 * through the UploadCallback. The content type comes from the extension, the read timeout from the
 * file size, and the session headers from DxContext. Success requires a non-null body whose
 * rescode is 0; every other outcome, including exceptions, ends in onUploadFailure.
 */
package unnamed;

import android.net.Uri;

import java.io.File;

import com.sankuai.xmpp.DxContext;

public class ImageUploadTask implements Runnable {

    private UploadCallback callback;
    private Uri imageUri;

    private String extension = null;
    private int progressStep = 1;
    private long lastUploaded;

    private int[] timeoutsMs = {
            10 * 1000,
            20 * 1000,
            30 * 1000,
    };

    public ImageUploadTask(Uri uri, String extension, UploadCallback callback) {
        this.imageUri = uri;
        this.extension = extension;
        this.callback = callback;
    }

    @Override
    public void run() {
        upload();
    }

    private void upload() {
        File file;
        // extension must be non-null. It is read here, outside the try block, so a null escapes
        // run() and neither callback is called.
        String imageType = this.extension;

        String upload = AppApiUrls.getImageUrl();

        // Only png, bmp and gif map to their own types. Any other extension, such as jpg or webp,
        // is sent as image/jpeg.
        String contentType = imageType.equals("png") ? ("image/" + "png") : imageType.equals("bmp") ? ("image/" + "bmp") :
                imageType.equals("gif") ? ("image/" + "gif") : ("image/" + "jpeg");

        String result = null;
        try {
            file = new File(imageUri.getPath());
            int timeOut = UploadTimeouts.timeoutFor(file.length());
            // The name header is the last segment of the URI path, for example photo.png for
            // /a/b/photo.png.
            int index = imageUri.getPath().lastIndexOf(File.separator);
            String filename = imageUri.getPath().substring(index + 1);

            FluentHttpRequest.setKeepAlive(true);
            result = FluentHttpRequest
                    .post(upload)
                    .readTimeout(timeOut)
                    .connectTimeout(5 * 1000)
                    .header("Content-Type", contentType)
                    .header("u", DxContext.getInstance().getUid())
                    .header("ck", DxContext.getInstance().getToken())
                    .header("ai", String.valueOf(1))
                    .header("dt", (byte)1)
                    .header("version", DxContext.getInstance().getPushToken())
                    .header("name", filename)
                    .header("thumbnail", "true")
                    .header("big", "true")
                    .progress(new UploadProgressListener() {
                        @Override
                        public void onProgress(long uploaded, long total) {
                            updateProgress(total, uploaded);
                        }
                    }).send(file).body();
            if (result != null) {
                ImLog.debug("UploadImageTask.postFile, result=" + result);

                AccountJsonWrapper js = new AccountJsonWrapper(result);
                if (js.getInt("rescode") == 0) {
                    callback.onUploadSuccess(result);
                    return;
                }
            }
        } catch (HttpException e) {
            ImLog.error("UploadImageTask.postFile, http request exception=" + e.getMessage());
        } catch (Exception e) {
            ImLog.error("UploadImageTask.postFile, exception=" + e.getMessage());
        }
        // Reached after a non-zero rescode, a null body or a caught exception. result carries the
        // body if one was read, and is null otherwise.
        callback.onUploadFailure(result);
    }

    final void updateProgress(long total, long uploaded) {
        // Ignores repeated or lower counts, so lastUploaded only grows. percent is truncated to an
        // integer, for example 512 of 2048 bytes gives 25.
        if (uploaded <= lastUploaded) {
            return;
        }
        lastUploaded = uploaded;
        int percent = (int) (uploaded * 100 / total);
        int targetPercent = progressStep * 5;
        if (percent >= targetPercent) {
            ++progressStep;
        }
    }

}
