/*
 * Drives the in-app upgrade flow for one activity. handleUpdateEvent records the download URL, a
 * file name derived from the version, and whether the upgrade is forced. A user-initiated check
 * then shows either a dialog or an up-to-date toast, while an automatic check silently downloads
 * ahead of time on Wi-Fi. The dialog's buttons call back into onClick, which installs an already
 * downloaded APK or starts a visible download; that download's progress drives a single
 * notification, and it installs when complete. Installation first checks that the file opens as a
 * zip archive.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.zip.ZipFile;

import com.sankuai.xmpp.R;
import com.sankuai.xmpp.download.DownloadListener;
import com.sankuai.xmpp.download.FileDownloadManager;
import com.sankuai.xmpp.download.DownloadRequest;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.NetworkUtils;
import com.sankuai.xmpp.utils.ToastUtils;

import roboguice.RoboGuice;

public class UpdateManager implements DialogInterface.OnClickListener {
    private final Activity activity;
    private Dialog dialog;
    private FileDownloadManager downloadManager;
    private NotificationCompat.Builder notificationBuilder;
    private String url;
    Context context;
    private String fileName;
    private boolean forced;
    /**
     * One fixed id serves every update notification, so each progress post replaces the previous
     * one and cancel removes it.
     */
    private static int NOTIFICATION_ID = -1019;

    public UpdateManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Works with any context, including the application context the download listener passes in.
     * FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity context. A
     * missing or empty path shows a not-found toast, and a damaged file is deleted so the next
     * attempt downloads it again.
     */
    static void installApk(Context context, String path) {
        File file = null;

        if (!TextUtils.isEmpty(path)) {
            file = new File(path);
        }

        if (file == null || !file.exists()) {
            Toast.makeText(context, String.format("对不起，找不到安装文件，请到官网下载最新版本~"), Toast
                    .LENGTH_LONG).show();
        } else if (!isValidApk(file)) {
            file.delete();
            ToastUtils.showToast("安装文件损坏，请稍后重新下载");
        } else {
            try {
                Intent i = new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setAction(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                context.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "对不起，安装失败，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only proves that the file opens as a zip archive. Any failure to open it, including a
     * missing or truncated file, returns false.
     */
    private static boolean isValidApk(File apkFile) {
        boolean valid = false;
        try {
            new ZipFile(apkFile).close();
            valid = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valid;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The positive button installs an existing package or starts a download. A forced upgrade
        // also finishes the activity first, while the download keeps running on the application
        // context. The negative button reaches here only for forced dialogs, because the optional
        // dialog registers no listener for it.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (new File(getDownloadPath()).exists()) {
                installApk(activity, getDownloadPath());
            } else {
                if (forced) {
                    activity.finish();
                }
                startDownload(url);
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            activity.finish();
        }
    }

    /**
     * Depends on fileName set by handleUpdateEvent. The same version and URL always map to the
     * same file, which is how an earlier download is found.
     */
    private String getDownloadPath() {
        return StoragePaths.getDir("downloads") + File.separator + fileName;
    }

    private void startDownload(String url) {
        // The application context outlives the activity. cancelNotification and updateProgress
        // also use it, so they rely on this assignment having run.
        context = activity.getApplicationContext();

        final DownloadRequest request = new DownloadRequest(url, getDownloadPath(), new DownloadListener() {

            @Override
            public void onComplete(final String localPath) {
                cancelNotification();
                installApk(context, localPath);
            }

            @Override
            public void onFailed(final int reason) {
                cancelNotification();
                // Failure codes 250 and 251 end without a toast; every other code shows the
                // download-failed message.
                if (reason != 251 && reason != 250) {
                    ToastUtils.showToast(context, R.string.download_failed);
                }
            }

            @Override
            public void onProgress(long fileSize, long downloadedSize) {
                // Converted to a whole percent, for example 3,000,000 of 12,000,000 bytes gives
                // 25.
                updateProgress((int) (downloadedSize * 100 / fileSize));
            }
        });

        if (downloadManager == null) {
            downloadManager = RoboGuice.getInjector(activity.getApplicationContext()).getInstance
                    (FileDownloadManager.class);
        }
        int result = downloadManager.enqueue(request);
        // A result of -1 shows an error toast. Any other value is used as the download id for the
        // notification.
        if (result != -1) {
            ToastUtils.showToast("正在下载");
            showDownloadNotification(result);
        } else {
            ToastUtils.showToast("下载参数错误");
        }
    }

    final void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Only prepares the builder; nothing is posted until the first progress update. The content
     * intent broadcasts a stop action carrying the download id.
     */
    private void showDownloadNotification(int downloadId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(false);
        builder.setDefaults(0);
        Intent intent = new Intent("com.sankuai.xmpp.download.STOP");
        intent.putExtra("download_id", downloadId);
        PendingIntent operation = PendingIntent.getBroadcast(context, -1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(operation);
        this.notificationBuilder = builder;
    }

    private void updateProgress(int progress) {
        // Progress that arrives before the builder exists is dropped. At 100 the notification
        // stops being ongoing and switches to the done icon and title.
        if (notificationBuilder != null) {
            if (progress >= 100) {
                notificationBuilder.setOngoing(false);
            }
            notificationBuilder.setSmallIcon(progress >= 100 ? android.R.drawable.stat_sys_download_done : android.R.drawable
                    .stat_sys_download);
            notificationBuilder.setContentTitle(progress >= 100 ? "下载完成" : "正在下载最新版本");
            notificationBuilder.setProgress(100, progress, false);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService
                    (Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    @Subscribe
    public void handleUpdateEvent(UpgradeEvent event) {
        // Ignores events for an activity that is already closing, and events without a URL,
        // leaving the earlier state untouched.
        if (activity.isFinishing()) {
            return;
        }

        if (TextUtils.isEmpty(event.downloadUrl)) {
            DxLog.logForObject(this, "error in handleUpdateEvent,Url is Empty");
            return;
        } else {
            url = event.downloadUrl;
        }
        // Example: latestVersion 2.1, versionCode 7 and a URL hash of -345 give 2.1_7_345.apk, so
        // the URL hash becomes part of the name.
        this.fileName = event.latestVersion + "_" + event.versionCode + "_" + Math.abs(event.downloadUrl.hashCode()) + ".apk";
        this.forced = event.forceUpgrade;

        boolean exists = new File(getDownloadPath()).exists();

        if (event.userInitiated) {
            if (event.hasNewVersion) {
                showUpdateDialog(event.upgradeMessage, event.forceUpgrade, exists);
            } else {
                Toast.makeText(activity, R.string.text_app_is_uptodate, Toast.LENGTH_SHORT).show();
            }
        } else if (event.hasNewVersion && !exists && NetworkUtils.isWifiConnected(activity)) {
            // A background download needs a new version, no existing file and a Wi-Fi connection;
            // otherwise nothing happens.
            downloadInBackground(url);
        }
    }

    private void downloadInBackground(String url) {
        if (downloadManager == null) {
            downloadManager = RoboGuice.getInjector(activity.getApplicationContext()).getInstance(FileDownloadManager
                    .class);
        }

        // Avoids queueing the same URL twice. The null listener means no notification, toast or
        // install follows the download.
        if (downloadManager.isDownloading(url)) {
            return;
        }

        DownloadRequest request = new DownloadRequest(url, getDownloadPath(), null);
        downloadManager.enqueue(request);
    }


    public Dialog showUpdateDialog(String updateMsg, boolean forceUpdate, boolean packageExists) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (packageExists) {
            builder.setPositiveButton(R.string.app_update_install, this);
        } else {
            builder.setPositiveButton(R.string.app_update_download, this);
        }
        // Both variants are non-cancelable. Only the forced variant routes its negative button to
        // onClick, which finishes the activity.
        if (forceUpdate) {
            builder.setTitle(R.string.app_update_force);
            builder.setNegativeButton(R.string.app_update_cancel, this);
            builder.setCancelable(false);
        } else {
            builder.setTitle(R.string.app_update_title);
            builder.setNegativeButton(R.string.app_update_holdon, null);
            builder.setCancelable(false);
        }

        // Dismisses a previous dialog that is still showing, so at most one update dialog is
        // visible.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog alertDialog = builder.create();
        TextView updateMessageView = (TextView) LayoutInflater.from(alertDialog.getContext()).inflate(R.layout.update_message_content, null);
        // The message is rendered as HTML, and an empty or null message leaves the view blank.
        if (!TextUtils.isEmpty(updateMsg)) {
            updateMessageView.setText(Html.fromHtml(updateMsg));
        } else {
            updateMessageView.setText(null);
        }
        alertDialog.setView(updateMessageView);
        alertDialog.show();
        dialog = alertDialog;
        return alertDialog;
    }

}
