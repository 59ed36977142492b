/*
 * Runs one download task on a pool thread while holding a partial wake lock. It opens or resumes a
 * temporary file at path plus .tmp and sends an HTTP GET, with a Range header when resuming. The
 * body is streamed into that file in 8 KB chunks; when the byte count matches the expected length,
 * the temp file is renamed to the final path. Up to three attempts are made, five seconds apart,
 * but stop and cancel requests, read from the task status between chunks, end it without retrying.
 * Outcomes reach the listener through the queue, and the task is removed from the queue when run
 * ends.
 */
package com.sankuai.xmpp.download;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.sankuai.xmpp.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import unnamed.ApiParamsController;

public class DownloadThread extends Thread {
    private final DownloadTask task;
    private final ServiceLocator manager;
    private final DownloadQueue queue;
    /**
     * Stream on the temp file, shared by initOutputFile, prepareOutput, resetDownload and
     * finishFile; it is closed and nulled after each attempt so the next attempt reopens it.
     */
    private FileOutputStream output;

    // data for progress notification: the listener is updated only when more than 800ms have passed
    // and more than 8KB have been downloaded since the last update
    private long lastNotifyBytes;
    /**
     * Both start at 0, so on a fresh download with full 8192-byte reads the first update comes
     * after the second chunk: 8192 is not more than 8192, but 16384 is.
     */
    private long lastNotifyTime;

    public DownloadThread(ServiceLocator manager, DownloadTask downloadTask, DownloadQueue queue) {
        this.task = downloadTask;
        this.manager = manager;
        this.queue = queue;
    }

    @Override
    public void run() {
        // Stays 100 when the local path is missing, so that case ends as a failure with code 100.
        int httpResponseStatus = 100;
        // This lowers the priority of whichever pool thread runs the task, since the queue submits
        // this object to its executor instead of starting it.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        PowerManager pm = (PowerManager) manager.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "Download");
        // Held across all attempts and the pauses between them, and released only after the
        // failure callback has been posted.
        wl.acquire();
        HttpParams httpParams = new BasicHttpParams();
        // Connect and socket read timeouts are both 10 seconds; a stalled read therefore fails
        // with an IOException, which readChunk maps to 495.
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
        HttpClient client = new DefaultHttpClient(httpParams);
        String errorMsg = null;

        // Besides checking the path, this opens or discards the temp file and sets
        // downloadedLength and resumable before the first attempt.
        if (validatePath()) {
            int tries = 0;
            // Example: a read error on the first and second attempts gives 495 each time, with a 5
            // s pause after each; a third 495 ends the loop without a pause, and the failure is
            // posted with 495.
            while (tries < 3) {
                try {
                    executeRequest(client, new HttpGet(task.url));
                    // Reached only when executeRequest returned normally, meaning the body was
                    // read to its end and its length matched.
                    flushFile();
                    httpResponseStatus = HttpStatus.SC_OK;
                } catch (DownloadException de) {
                    httpResponseStatus = de.mFinalStatus;
                    errorMsg = de.getMessage();
                } catch (Throwable th) {
                    errorMsg = th.getMessage();
                    httpResponseStatus = 100;
                } finally {
                    Log.v("Download", "status code:" + httpResponseStatus + ",error message:" + errorMsg);
                    // Runs on every attempt, so the stream is closed each time and the temp file
                    // is kept, deleted or renamed according to the status before any retry.
                    finishFile(httpResponseStatus);
                    if (httpResponseStatus == HttpStatus.SC_OK) {
                        queue.postComplete(task);
                        break;
                    }
                    // 251 = cancelled, 250 = stopped: no retry
                    if (httpResponseStatus == 251 || httpResponseStatus == 250) {
                        break;
                    }
                }
                Log.v("Download", "tried:" + (tries + 1));
                // There is no pause after the third attempt; an interrupt during a pause is only
                // logged, and the next attempt still runs.
                if (tries < 2) {
                    try {
                        Thread.sleep(TimeUnit.SECONDS.toMillis(5));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                tries++;
            }
        }
        // Also reached after stop (250) and cancel (251), so onFailed receives those codes too.
        if (httpResponseStatus != HttpStatus.SC_OK) {
            queue.postFailure(task, httpResponseStatus);
        }
        client.getConnectionManager().shutdown();
        wl.release();
        // Done last so that, until this thread ends, enqueue for the same URL only updates this
        // task; afterwards it starts a fresh thread.
        queue.remove(task.id);
        Log.v("Download", "thread exit");
    }

    /**
     * The stream is closed before the file is deleted or renamed. Stop (250) and errors such as
     * 495 or 101 keep the temp file, so a later attempt or enqueue can resume from its length.
     */
    private void finishFile(int finalStatus) {
        try {
            if (output != null) {
                output.close();
                output = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // content length mismatch or cancelled: drop the partial file, so a retry starts again
        // from byte 0
        if (finalStatus == 496
                || finalStatus == 251) {
            new File(tempPath()).delete();
            task.resumable = false;
        }
        // Only a verified download reaches 200, so the temp file is renamed onto task.path only
        // when the byte count matched.
        if (finalStatus == HttpStatus.SC_OK) {
            FileUtils.renameFile(tempPath(), task.path);
            Log.v("Download", "File download succeed");
        }
    }

    /**
     * Returns false only for a null or empty path, which skips every attempt.
     */
    private boolean validatePath() {
        if (TextUtils.isEmpty(task.path)) {
            Log.e("Download", "File's local path unspecified");
            return false;
        } else {
            initOutputFile();
            return true;
        }
    }

    /**
     * Order matters: the headers depend on resumable and downloadedLength, checkStatus may reset
     * both, and prepareOutput needs the reset state to choose append or truncate before transfer
     * writes.
     */
    private void executeRequest(HttpClient httpClient, HttpGet httpGet) throws DownloadException {
        addRequestHeaders(httpGet);
        Log.v("Download", "Remote file is:" + task.url);
        Log.v("Download", "Download will start from:" + task.downloadedLength);
        HttpResponse httpResponse;
        try {
            httpResponse = httpClient.execute(httpGet);
        } catch (IOException e) {
            // Connection failures and timeouts before any response map to 100 and are retried.
            throw new DownloadException(100, "While trying to execute request,"
                    + e.toString(), e);
        }
        checkStatus(httpResponse);
        Log.v("Download", "Received file response");
        prepareOutput(httpResponse);
        InputStream in = openStream(httpResponse);
        transfer(in);
    }
    
    private InputStream openStream(HttpResponse httpResponse) throws DownloadException {
        try {
            return httpResponse.getEntity().getContent();
        } catch (IOException ex) {
            throw new DownloadException(100,
                    "While getting entity," + ex.toString(), ex);
        }
    }
    
    /**
     * Returns the number of bytes read, or -1 at end of stream; read errors, including socket
     * timeouts, become 495.
     */
    private int readChunk(byte[] buffer, InputStream in) throws DownloadException {
        try {
            return in.read(buffer);
        } catch (IOException ioException) {
            throw new DownloadException(495, "While reading response, "
                    + ioException.toString(), ioException);
        }
    }

    /**
     * Stop or cancel is checked before each read, so it takes effect within one 8192-byte chunk
     * once the current read returns.
     */
    private void transfer(InputStream in) throws DownloadException {
        byte[] buffer = new byte[8192];
        int bytesRead;
        Log.v("Download", "transferring Data");
        while (true) {
            checkControl();
            bytesRead = readChunk(buffer, in);
            if (bytesRead == -1) {
                break;
            }
            writeChunk(buffer, bytesRead);
            // downloadedLength counts bytes across a resume, so it stays comparable with
            // totalLength, which readHeaders sets to Content-Length plus the resume offset.
            task.downloadedLength += bytesRead;
            reportProgress();
        }
        verifyLength();
        Log.v("Download", "transferred Data");
    }

    private void reportProgress() {
        long time = ServiceLocator.getElapsedRealtime();
        if (time - lastNotifyTime > 800L
                && (task.downloadedLength - lastNotifyBytes) > 8192L) {
            queue.postProgress(task);
            lastNotifyTime = time;
            lastNotifyBytes = task.downloadedLength;
        }
    }

    /**
     * Write failures map to 101, which is retried without deleting the temp file.
     */
    private void writeChunk(byte[] buffer, int bytesRead) throws DownloadException {
        try {
            if (output == null) {
                output = new FileOutputStream(task.path, false);
            }
            output.write(buffer, 0, bytesRead);
        } catch (IOException ioException) {
            throw new DownloadException(101,
                    "can't write data into file", ioException);
        }
    }

    /**
     * Example: resuming at 1000 with Content-Length 500 expects 1500. If the stream ends at 1400,
     * this throws 496, which deletes the temp file so the next attempt starts from 0.
     */
    private void verifyLength() throws DownloadException {
        Log.v("Download", "Read EOF");
        if (task.downloadedLength != task.totalLength) {
            throw new DownloadException(496,
                    "Mismatched content length:" + task.downloadedLength + "/" + task.totalLength);
        }
    }

    // a stop request ends the download with 250, a cancel request with 251
    private void checkControl() throws DownloadException {
        // The values come from FileDownloadManager.stop and cancel through
        // DownloadQueue.setStatus.
        if (task.status == 1) {
            throw new DownloadException(250, null);
        }
        if (task.status == 3) {
            throw new DownloadException(251, null);
        }
    }

    private void prepareOutput(HttpResponse httpResponse) throws DownloadException {
        // Runs before the file is opened, so totalLength is set before transfer starts counting.
        readHeaders(httpResponse);
        try {
            if (output == null) {
                // With no stream open this opens the temp file, appending when resuming and from
                // its start otherwise. A resumed first attempt keeps the append stream from
                // initOutputFile.
                output = new FileOutputStream(tempPath(), task.resumable);
            }
        } catch (FileNotFoundException e) {
            throw new DownloadException(101, "While opening destination file,"
                    + e.toString(), e);
        }
    }

    /**
     * Partial data is written here, not to task.path, and initOutputFile resumes from this file's
     * length on disk.
     */
    private String tempPath() {
        return task.path + ".tmp";
    }

    /**
     * contentType is kept from the first response that carries it, while totalLength is recomputed
     * on every response that has a Content-Length.
     */
    private void readHeaders(HttpResponse httpResponse) {
        Header header = httpResponse.getFirstHeader("Content-Type");
        if (header != null && task.contentType == null) {
            task.contentType = parseContentType(header.getValue());
            Log.v("Download", "Got Content-Type is " + task.contentType);
        }
        header = httpResponse.getFirstHeader("Content-Length");
        if (header != null) {
            // Example: resuming from 1000 with Content-Length 500 gives totalLength 1500; a
            // non-numeric value throws NumberFormatException, which run reports as 100.
            task.totalLength = Long.parseLong(header.getValue()) + task.downloadedLength;
            Log.v("Download", "Got Content-Length is " + task.totalLength);
        }
    }

    /**
     * Lower-cases and drops parameters: for example " Text/HTML; charset=UTF-8" is trimmed,
     * lowered and cut at the ';' to give "text/html".
     */
    private static String parseContentType(String value) {
        String contentType;
        if (value == null) {
            contentType = null;
        } else {
            String type = value.trim().toLowerCase(Locale.US);
            int index = type.indexOf(';');
            if (index != -1) {
                type = type.substring(0, index);
            }
            contentType = type;
        }
        return contentType;
    }

    /**
     * When resuming, 206 continues the append, while 200 means the server sent the whole file, so
     * the state is reset to start over. Any other code while resuming, and any code but 200 on a
     * fresh request, throws 495.
     */
    private void checkStatus(HttpResponse httpResponse) throws DownloadException {
        StatusLine statusLine = httpResponse.getStatusLine();
        int statusCode = statusLine.getStatusCode();
        Log.v("Download", "Response status code is:" + statusCode);
        if (task.resumable) {
            if (statusCode == HttpStatus.SC_OK) {
                Log.v("Download", "File not support breakpoints download");
                resetDownload();
            } else if (statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
                throw new DownloadException(495, statusLine
                        .getReasonPhrase());
            }
        } else {
            if (statusCode != HttpStatus.SC_OK) {
                throw new DownloadException(495, statusLine
                        .getReasonPhrase());
            }
        }
    }

    /**
     * Closing the append stream opened by initOutputFile lets prepareOutput reopen the temp file
     * in truncate mode, now that resumable is false.
     */
    private void resetDownload() {
        task.resumable = false;
        task.downloadedLength = 0;
        task.totalLength = 0;
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            output = null;
        }
    }

    /**
     * A non-resumable attempt restarts at byte 0; a resumable one asks for the rest, for example
     * "bytes=1000-" after 1000 bytes. In a resumed download, a retry uses the downloadedLength
     * updated by the previous attempt.
     */
    private void addRequestHeaders(HttpGet httpGet) {
        if (!task.resumable) {
            task.downloadedLength = 0;
        }
        if (task.downloadedLength != 0) {
            httpGet.addHeader("Range", "bytes=" + task.downloadedLength + "-");
            Log.v("Download", "Add header Range:" + httpGet.getFirstHeader("Range"));
        }
        httpGet.addHeader("Connection", "Close");
        //add common headers
        Map<String, String> headers = ApiParamsController.getCommonParams();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            httpGet.addHeader(entry.getKey(), entry.getValue());
        }
    }

    private void flushFile() {
        syncFile();
    }

    /**
     * Opens task.path in append mode only to get its descriptor and sync it to storage; failures
     * are logged and do not fail the download.
     */
    private void syncFile() {
        FileOutputStream newOut = null;
        try {
            newOut = new FileOutputStream(task.path, true);
            newOut.getFD().sync();
        } catch (Throwable th) {
            Log.w("Download", "Exception while syncing file: ", th);
        } finally {
            try {
                if (newOut != null) {
                    newOut.close();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * A non-empty temp file from an earlier run is resumed: for example, 1000 bytes on disk gives
     * downloadedLength 1000, resumable true and an append stream. If that stream cannot be opened,
     * prepareOutput opens it in append mode later.
     */
    private void initOutputFile() {
        File file = new File(tempPath());
        if (file.exists()) {
            task.downloadedLength = file.length();
            if (task.downloadedLength == 0) {
                Log.v("Download", "File may be broken");
                file.delete();
                task.downloadedLength = 0;
            } else {
                Log.v("Download", "File exist, download will try to resume");
                try {
                    output = new FileOutputStream(file, true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                task.resumable = true;
            }
        } else {
            // Creates missing parent directories so that prepareOutput can create the temp file.
            new File(tempPath()).getParentFile().mkdirs();
            task.downloadedLength = 0;
        }
    }
}
