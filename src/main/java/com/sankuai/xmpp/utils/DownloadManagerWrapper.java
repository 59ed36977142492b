package com.sankuai.xmpp.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;

import unnamed.StoragePaths;

/**
 * DownloadManagerWrapper is wrapper of DownloadManager.
 */
public final class DownloadManagerWrapper {
    private final DownloadManager downloadManager;

    public DownloadManagerWrapper(final Context context) {
        downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Enqueue a new download.
     *
     * @return the download id, or -1 if the downloads directory does not exist.
     */
    public long enqueue(final Uri uri, final String destinationInExternalPublicDir,
                        final boolean showNotification, final boolean onlyWifi,
                        final Map<String, String> headers) {
        // Returns the DownloadManager id of the new download, or -1 when the downloads directory
        // is missing.
        final DownloadManager.Request request = new DownloadManager.Request(uri);
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addRequestHeader(entry.getKey(), entry.getValue());
            }
        }
        // onlyWifi keeps the download to Wi-Fi; otherwise mobile is allowed too. It also chooses the
        // notification visibility below.
        request.setAllowedNetworkTypes(onlyWifi ? DownloadManager.Request.NETWORK_WIFI
                : DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

        final String downloadDir = StoragePaths.getDir("downloads");

        // Nothing is enqueued when the directory does not exist.
        if(!new File(downloadDir).exists()){
            return -1;
        }
        // The file goes into the app's downloads folder under the external storage root (a folder
        // that is no standard public directory, which setDestinationInExternalPublicDir refuses
        // from Android 10 on). An empty file name is replaced by the current time in millis.
        request.setDestinationUri(Uri.fromFile(new File(downloadDir,
                TextUtils.isEmpty(destinationInExternalPublicDir) ? String.valueOf(System.currentTimeMillis()) : destinationInExternalPublicDir)));
        if (Build.VERSION.SDK_INT >= 11) {
            // Hidden unless one of the combinations below applies.
            int visibility = DownloadManager.Request.VISIBILITY_HIDDEN;
            if (showNotification && onlyWifi){
                visibility = DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED;
            }else if (!showNotification && onlyWifi){
                visibility = DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION;
            }else if (showNotification && !onlyWifi){
                visibility = DownloadManager.Request.VISIBILITY_VISIBLE;
            }else {
                visibility = DownloadManager.Request.VISIBILITY_HIDDEN;
            }
            // A failure here is only printed; the download is still enqueued with the default
            // visibility.
            try {
                request.setNotificationVisibility(visibility);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Below API 11 onlyWifi has no effect; only showNotification is applied.
            request.setShowRunningNotification(showNotification);
        }
        return downloadManager.enqueue(request);
    }

    public Cursor query(final DownloadManager.Query query) {
        return downloadManager.query(query);
    }

    public int remove(final long... tids) {
        return downloadManager.remove(tids);
    }
}
