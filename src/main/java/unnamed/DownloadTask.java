/*
 * Downloads one url into filePath by way of a .tmp file and reports to DownloadManager by url.
 * checkFileState first decides whether to transfer at all: an existing file ends the session as
 * done, and an empty path ends it at once. Each attempt sets state 2, streams the body into the
 * .tmp file while reporting progress and polling for a cancel, and finish then renames the file on
 * success or schedules a delayed rerun of this same object. After three reruns, or after HTTP 403,
 * the session ends with state 3; a cancel ends it with state 4.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadTask implements Runnable {

    private String url;

    private String filePath;

    /**
     * Counts progress reports; the next report needs at least progressSteps*5 percent.
     */
    private int progressSteps;

    private int[] retryDelays = {
        10 * 1000,        // 10sec for first retry
        20 * 1000,        // 20sec for second retry
        30 * 1000         // 30sec in remaining cases
    };

    /**
     * Byte count below which onProgress stays silent; retry raises it to the bytes seen so far,
     * and giving up resets it to zero.
     */
    private long resumeOffset;

    private long downloadedBytes;

    private long totalBytes;

    /**
     * These identity values are read from LoginSession once, when the task is built, and sent as
     * headers on every attempt.
     */
    private long userId = LoginSession.getInstance().getUid();

    private String cookie = LoginSession.getInstance().getImei();

    private short appId = LoginSession.getInstance().getPort();

    private String version = LoginSession.getInstance().getOs();

    private String token;

    /**
     * Reruns scheduled so far; above 2, the next retry ends the session. Setting it to 3 ends the
     * session without rerunning.
     */
    private int retryIndex;

    /**
     * Opened per attempt by openTmpFile and closed in finish.
     */
    private FileOutputStream tmpStream;

    public DownloadTask(String url, String filePath, String token) {
        this.url = url;
        this.filePath = filePath;
        this.token = token;
    }

    @Override
    public void run() {
        // retry reposts this object, so every rerun repeats the check before downloading again.
        if (checkFileState()) {
            download();
        }
    }

    private void download() {
        // finally hands finish one code per attempt: 100 on success, the exception's code for a
        // DownloadException, and 120 for anything else.
        int finalStatus = 120;

        // State 2 is what DownloadManager.isTooManyRunning counts as a running download.
        DownloadManager.getInstance().updateState(url, 2);

        try {
            openTmpFile();

            FluentHttpRequest.setDebug(true);

            FluentHttpRequest request = FluentHttpRequest.get(url)
                    .connectTimeout(300 * 1000)                                    // 获取文件超时时间为5min
                    .readTimeout(5 * 1000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", userId)
                    .header("ck", cookie)
                    .header("ai", Short.toString(appId))
                    .header("dt", (byte) 1)
                    .header("token", token)
                    .header("version", version);

            // Reaching 100 needs request.ok() and the whole stream read with no cancel seen.
            handleResponse(request);
            finalStatus = 100;
        } catch (DownloadException e) {
            e.printStackTrace();
            finalStatus = e.errorType;
        } catch (Exception e) {
            e.printStackTrace();
            ImLog.error("DownloadBaseTask.downloadFile, exception=" + e.getMessage());
            finalStatus = 120;
        } finally {
            finish(finalStatus);
        }
    }

    private void openTmpFile() throws DownloadException {
        File file = new File(getTmpPath());
        // An existing .tmp from an earlier attempt is deleted, so each attempt writes from byte
        // zero even though the stream opens in append mode.
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
        } else {
            file.delete();
        }

        try {
            tmpStream = new FileOutputStream(file, true);
        } catch (FileNotFoundException e) {
            // 103 is not 101, so finish treats it as a failure that can be retried.
            throw new DownloadException(103, e.getMessage(), e);
        }
    }


    private String getTmpPath() {
        return filePath + ".tmp";
    }


    private void deleteFile(String filePath) {
        try {
            FileUtils.deleteFile(filePath);
        } catch (Exception ex) {
            ImLog.error("DownloadBaseTask.delete, ex=" + ex.getMessage());
        }
    }


    /**
     * 结束本次下载操作.<br/>
     * 如果statusCode是100(成功),则重命名.tmp文件, <br/>
     * 否则判断下载失败次数以决定是否重新下载
     *
     * @param statusCode
     */
    private void finish(int statusCode) {
        // Closed before the rename or delete below, releasing the file handle.
        if (null != tmpStream) {
            try {
                tmpStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (statusCode == 100) {
            ImLog.debug("DownloadBaseTask.downloadFile, success filePath = " + filePath + ",url =" + url);
            // A failed rename counts as a failure that can be retried, not as success.
            if (FileUtils.renameFile(getTmpPath(), filePath)) {
                // 下载成功,删除临时文件,并更新下载状态
                deleteFile(getTmpPath());

                // State 3 makes the manager check the file, which now exists, and report code 14.
                markDone();
            } else {
                retry();
            }
        } else {
            // 下载失败, 删除临时文件
            deleteFile(getTmpPath());

            // 用户主动取消下载
            if (statusCode == 101) {
                // State 4 makes the manager report the stop with code 15 and remove the session.
                DownloadManager.getInstance().updateState(url, 4);
                ImLog.error("DownloadBaseTask.downloadFile, StopRequestException current/totle byte = (" + downloadedBytes + "/" + totalBytes + "),ex = cancel download task by app");
            } else {
                // Every other code, including 102 from HTTP or read errors and 103 or 120 from
                // file errors, uses up the retry budget.
                retry();
            }

        }
    }

    /**
     * 根据重试次数，得到一个重试的延迟时间
     */
    private int getRetryDelay(int retry) {
        // Any index above 1 clamps to the last delay, so the array is never overrun.
        return (retry < 2) ? retryDelays[retry] : retryDelays[2];
    }

    public void onProgress(int readSoFar, int totalSize) {
        this.downloadedBytes = readSoFar;
        if (downloadedBytes >= resumeOffset) {
            // Example: 4096 of 8192 bytes gives 50; with progressSteps at 3 the threshold is 15,
            // so 50 is reported and progressSteps becomes 4. The step grows by one per report, so
            // after a jump past several thresholds the next chunks report again.
            int progress = (int) (this.downloadedBytes * 100) / totalSize;
            if (progress >= progressSteps * 100 / 20) {
                DownloadManager.getInstance().updateProgress(url, progress > 100 ? 100 : progress);
                ++progressSteps;
            }
        }
    }

    public void markDone() {
        DownloadManager.getInstance().updateState(url, 3);
    }

    /**
     * 如果下载出错,则延迟重试
     */
    public void retry() {
        // 如果重试次数达到上限,则结束任务
        if (retryIndex <= 2) {
            // resumeOffset only rises here, so on the rerun progress stays silent until the byte
            // count passes where this attempt stopped.
            if (downloadedBytes >= resumeOffset) {
                resumeOffset = downloadedBytes;
            }

            // Reposts this same object, so retryIndex, resumeOffset and progressSteps carry over
            // to the rerun.
            TaskScheduler.getInstance().postDelayed(this, getRetryDelay(retryIndex));
            retryIndex += 1;
        } else {
            resumeOffset = 0;
            // Giving up sends state 3, the same state as success; notifyResult then reports 13
            // unless a file already exists at filePath.
            DownloadManager.getInstance().updateState(url, 3);
        }
    }

    private void handleResponse(FluentHttpRequest request) throws DownloadException {
        // After a 403, retryIndex 3 makes the retry that finish calls end the session instead of
        // rescheduling.
        if (request.code() == 403) {
            // 返回403时不再重试
            retryIndex = 3;
        }

        if (!request.ok()) {
            throw new DownloadException(102, request.message());
        }

        // Used only for progress, where onProgress divides by it as an int.
        this.totalBytes = request.contentLength();

        readStream(request.stream());
    }

    private void readStream(InputStream in) throws DownloadException {
        // Each chunk is written, counted and reported before the cancel check, so a cancel set
        // during a read takes effect after that chunk.
        byte[] buffer = new byte[8192];
        int numRead;

        while (true) {
            try {
                numRead = in.read(buffer);
            } catch (IOException e) {
                throw new DownloadException(102, "While reading response, " + e.toString(), e);
            }

            if (numRead == -1) {
                break;
            }

            // 原始数据写文件
            writeBytes(buffer, numRead);
            downloadedBytes += numRead;

            onProgress((int) downloadedBytes, (int) totalBytes);

            if (isCancelled(url)) {
                // 101 is the code finish treats as a cancel: no retry, state 4.
                throw new DownloadException(101, null);
            }
        }
    }

    private boolean isCancelled(String path) {
        return DownloadManager.getInstance().isCancelled(path);
    }

    private void writeBytes(byte[] bytes, int length) throws DownloadException {
        try {
            if (tmpStream != null) {
                tmpStream.write(bytes, 0, length);
            } else {
                // Propagates as 120 unchanged, because DownloadException is not an IOException and
                // the catch below does not take it.
                throw new DownloadException(120, "tmp file stream is null");
            }
        } catch (IOException e) {
            throw new DownloadException(120, "can't write data into file", e);
        }
    }

    /**
     * 重复下载时做的检查, 如果文件存在, 不做下载. 如果文件不存在且isNetConnected()返回true, 也不做下载
     *
     * @return
     */
    private boolean checkFileState() {
        boolean doDownload = false;
        // The do/while(false) lets each outcome break out with doDownload still false.
        do {
            if (TextUtils.isEmpty(filePath)) {
                // An empty path can't be written, so the session ends at once: retryIndex 3 makes
                // retry send updateState(url, 3).
                resumeOffset = 0;
                // 直接视为重试次数已达上限
                retryIndex = 3;
                retry();
                break;
            }

            File rcvFile = new File(filePath);
            if (rcvFile.exists()) {
                // A file from an earlier download counts as done without any network request.
                markDone();
                break;
            } else {
                if (DownloadManager.getInstance().isNetConnected()) {
                    resumeOffset = 0;
                    // 直接视为重试次数已达上限
                    retryIndex = 3;
                    retry();
                    break;
                }
            }

            doDownload = true;
        } while (false);

        return doDownload;
    }
}
