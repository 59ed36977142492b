/*
 * Downloads one url into a temporary file beside the target path and renames it into place on
 * success, reporting progress and status to PubDownloadManager. download sets status 2 and streams
 * the body in 8192-byte chunks, checking for a pause after each one. finish then maps the outcome
 * code: 100 succeeds, 101 stops with status 4, and any other code reposts the same instance after
 * 10, 20 and 30 seconds. After three retries, or at once after HTTP 403, status 3 is set with no
 * file, and the manager reports that as failure.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class PubDownloadTask implements Runnable {
    /**
     * Delays in milliseconds for the three retries. retryIndex counts the retries already
     * scheduled, and setting it to the array length forces scheduleRetry's give-up branch.
     */
    private int[] retryDelays = {10 * 1000, 20 * 1000, 30 * 1000};
    private int retryIndex;

    private String url;
    private String filePath;
    private String token;
    private long lastDownloaded;
    private int downloaded;
    private int progressStep;
    private FileOutputStream output;
    private long totalSize;
    private long uid;
    private String cookie;
    private String version;
    private short appId;


    public PubDownloadTask(String url, String filePath, String token) {
        // Session values are captured once here, so every retry sends the same header values.
        uid = LoginSession.getInstance().getUid();
        cookie = LoginSession.getInstance().getImei();
        appId = LoginSession.getInstance().getPort();
        version = LoginSession.getInstance().getOs();

        this.url = url;
        this.filePath = filePath;
        this.token = token;
    }


    public void run() {
        if (!prepareFile()) return;
        download();
    }

    private void download() {
        // Status 2 is set first so that isConcurrencyFull counts this download while it runs.
        PubDownloadManager.getInstance().setStatus(url, 2);
        // 120 remains the result when an exception other than PubDownloadException escapes. finish
        // runs in finally for every outcome.
        int exstatus = 120;
        try {
            openOutput();
            FluentHttpRequest.setDebug(true);
            FluentHttpRequest hr = FluentHttpRequest.get(url)
                    .connectTimeout(60 * 5 * 1000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", uid)
                    .header("ck", cookie)
                    .header("ai", Short.toString(appId))
                    .header("dt", (byte) 1)
                    .header("token", token)
                    .header("version",version);

            readResponse(hr);
            exstatus = 100;

        } catch (PubDownloadException e) {
            e.printStackTrace();
            exstatus = e.errorType;
        } catch (Exception e) {
            e.printStackTrace();
            exstatus = 120;
            PubLog.debug("DownloadBaseTask.downloadFile, exception=" + e.getMessage());
        } finally {
            finish(exstatus);
        }

    }

    private void finish(int status) {
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // On success the temp file is renamed to filePath; if the rename fails, the whole download
        // is retried.
        if (status == 100) {
            PubLog.debug("DownloadBaseTask.downloadFile, success filePath = " + filePath + ",url =" + url);
            if (FileUtils.renameFile(tempPath(), filePath)) {
                deleteFile(tempPath());
                markFinished();
            } else {
                scheduleRetry();
            }
        } else {
            // Every failure discards the partial temp file, so a retry always downloads from the
            // beginning.
            deleteFile(tempPath());
            if (status == 101) {
                PubDownloadManager.getInstance().setStatus(url, 4);
                PubLog.debug("DownloadBaseTask.downloadFile, StopRequestException current/totle byte = (" + downloaded + "/" + totalSize + "),ex = cancel download task by app");
            } else {
                scheduleRetry();
            }
        }
    }

    private void openOutput() throws PubDownloadException {
        File file = new File(tempPath());
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
        } else {
            // A leftover temp file is deleted, so the append-mode stream still starts each attempt
            // from an empty file.
            file.delete();
        }
        try {
            output = new FileOutputStream(file, true);
        } catch (FileNotFoundException e1) {
            throw new PubDownloadException(103, e1.getMessage(), e1);
        }
    }

    private String tempPath() {
        return filePath + ".tmp";
    }

    private void deleteFile(String path) {
        try {
            FileUtils.deleteFile(path);
        } catch (Exception e) {
            PubLog.debug("DownloadBaseTask.delete, ex=" + e.getMessage());
        }
    }

    private int retryDelay(int taskIndex) {
        // Index 0 gives 10 s, index 1 gives 20 s, and 2 or more give 30 s.
        return taskIndex < 2 ? retryDelays[taskIndex] : retryDelays[2];
    }


    public void onProgress(int progress, int total) {
        this.downloaded = progress;
        if (this.downloaded >= lastDownloaded) {
            int percent = this.downloaded * 100 / total;
            // The threshold is progressStep × 5 percent and rises one step per report. Example:
            // with total 200000 and 8192-byte chunks, the reports are 4 % (≥ 0), then 8 % (≥ 5),
            // then 12 % (≥ 10). Values above 100 are clamped.
            if (percent >= progressStep * 100 / 20) {
                PubDownloadManager.getInstance().setErrorCode(url, percent <= 100 ? percent : 100);
                progressStep++;
            }
        }
    }

    public void markFinished() {
        PubDownloadManager.getInstance().setStatus(url, 3);
    }

    public void scheduleRetry() {
        // Retries are scheduled with retryIndex 0, 1 and 2. The next call sets status 3 instead,
        // and the manager then notifies the host and removes the task.
        if (retryIndex <= 2) {
            if (downloaded >= lastDownloaded) {
                lastDownloaded = downloaded;
            }
            // Reposting this same instance keeps retryIndex and the other fields across attempts.
            TaskScheduler.getInstance().postDelayed(this, retryDelay(retryIndex));
            retryIndex++;
        } else {
            lastDownloaded = 0;
            PubDownloadManager.getInstance().setStatus(url, 3);
        }
    }


    private void readResponse(FluentHttpRequest httpRequest) throws PubDownloadException {
        if (httpRequest.code() == HttpURLConnection.HTTP_FORBIDDEN) {
            // A forbidden response skips every remaining retry: the non-ok branch then throws 102,
            // and finish goes straight to status 3.
            retryIndex = retryDelays.length;
        }
        if (!httpRequest.ok()) {
            throw new PubDownloadException(102, httpRequest.message());
        }
        totalSize = httpRequest.contentLength();
        InputStream in = httpRequest.stream();
        readBody(in);
    }

    private void readBody(InputStream in) throws PubDownloadException {
        int bytesRead;
        byte[] buffer = new byte[8192];
        for (; ; ) {
            try {
                bytesRead = in.read(buffer);
            } catch (IOException ex) {
                throw new PubDownloadException(102, "While reading response, " + ex.toString(), ex);
            }
            if (bytesRead == -1) { // success, end of stream already reached
                break;
            }
            // Each chunk is written before progress is reported, and the pause check comes last. A
            // paused download therefore stops with this chunk on disk, and finish then deletes it.
            writeChunk(buffer, bytesRead);

            downloaded += bytesRead;
            onProgress(downloaded, (int) totalSize);
            if (isPaused(url)) {
                throw new PubDownloadException(101, null);
            }
        }
    }

    private boolean isPaused(String url) {
        return PubDownloadManager.getInstance().isPaused(url);
    }

    private void writeChunk(byte[] buffer, int bytesRead) throws PubDownloadException {
        try {
            if (output != null)
                output.write(buffer, 0, bytesRead);
            else
                throw new PubDownloadException(120, "tmp file stream is null");
        } catch (IOException ex) {
            throw new PubDownloadException(120, "can't write data into file", ex);
        }
    }


    private boolean prepareFile() {
        // With no target path, setting retryIndex to the array length makes scheduleRetry set
        // status 3 at once, without any request.
        if (TextUtils.isEmpty(filePath)) {
            lastDownloaded = 0;
            retryIndex = retryDelays.length;
            scheduleRetry();
        } else if (new File(filePath).exists()) {
            // An existing target counts as already downloaded and is finished without a request.
            markFinished();
        } else if (PubDownloadManager.getInstance().isNetworkAvailable()) {
            lastDownloaded = 0;
            retryIndex = retryDelays.length;
            scheduleRetry();
        } else return true;
        return false;
    }

}
