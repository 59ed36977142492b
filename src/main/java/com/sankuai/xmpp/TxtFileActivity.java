/*
 * Opens a text file named by the intent data and shows it in a viewer fragment. A link in the
 * app's custom scheme is unwrapped to its "neturl" query parameter. An http(s) address is served
 * from a cache file when one exists; otherwise it is downloaded through DownloadHelper, whose
 * DownloadListener callbacks show a progress dialog, move the result into the cache and display
 * it. File and content uris are shown directly when the file exists. Files over 20 KB go to the
 * WebView viewer, smaller ones to TxtViewerFragment.
 */
package com.sankuai.xmpp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;

import com.sankuai.xmpp.utils.CommonParams;
import com.sankuai.xmpp.utils.DownloadHelper;
import com.sankuai.xmpp.utils.DownloadListener;
import com.sankuai.xmpp.utils.DownloadTask;
import com.sankuai.xmpp.utils.FileUtils;

import unnamed.ActivityToolbarHelper;
import unnamed.StoragePaths;

public class TxtFileActivity extends BaseFragmentActivity implements DownloadListener {

    private ActivityToolbarHelper titleBar;
    private ProgressDialog progressDialog;
    private Uri cachedUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new ActivityToolbarHelper(this);
        titleBar.requestTitleFeature();
        setContentView(new LinearLayout(this));
        titleBar.applyTitleLayout();
        titleBar.setTitle(R.string.text_view_title);

        Uri uri = getIntent().getData();
        // With no data there is nothing to show, so the activity closes at once.
        if (uri == null) {
            finish();
            return;
        }

        if ("mtdaxiang".equals(uri.getScheme())) {
            String url = uri.getQueryParameter("neturl");
            // The custom-scheme link carries no address, so a toast is shown and the activity
            // closes.
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(this, "发送未成功，稍后查看", Toast.LENGTH_LONG).show();
                finish();
                return;
            } else {
                uri = Uri.parse(url);
            }
        }

        openUri(uri);
    }

    private void openUri(Uri uri) {
        if ("http".equalsIgnoreCase(uri.getScheme())
                || "https".equalsIgnoreCase(uri.getScheme())) {
            // The cache name comes from the uri's hashCode, so the same address always maps to the
            // same file; a uri whose hashCode is -12345 is cached as "-12345.txt". cachedUri is
            // kept for onSuccess.
            cachedUri = Uri.fromFile(new File(StoragePaths.getCacheDir("files"), uri.hashCode() +
                    ".txt"));
            if (new File(cachedUri.getPath()).exists()) {
                showTxtFragment(cachedUri);
            } else {
                downloadUri(uri);
            }
        } else if ("file".equals(uri.getScheme()) && new File(uri.getPath()).exists()) {
            showTxtFragment(uri);
        } else if ("content".equals(uri.getScheme())) { // local content
            // A content uri is resolved to a real file; a uri that can't be resolved, or whose
            // file is missing, ends in the error toast.
            File file = FileUtils.getFileFromUri(this, uri);
            if (file == null || !file.exists()) {
                showErrorAndFinish();
            } else {
                showTxtFragment(Uri.fromFile(file));
            }
        } else {
            showErrorAndFinish();
        }
    }

    private void showTxtFragment(Uri uri) {
        // The limit is 20 * 1024 = 20480 bytes: a 30000-byte file opens in the WebView viewer, a
        // 20480-byte one in the plain viewer.
        if (new File(uri.getPath()).length() > 20 * 1024) {
            TxtViewerUsingWebViewFragment fragment = TxtViewerUsingWebViewFragment.newInstance(uri.getPath());
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        } else {
            TxtViewerFragment fragment = TxtViewerFragment.newInstance(uri.getPath());
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }

    private void downloadUri(Uri uri) {
        DownloadTask task = new DownloadTask(uri, this)
                .setOnlyOnWifi(false).setShowNotification(false)
                .setHeaders(CommonParams.getCommonParams());
        long id = DownloadHelper.getInstance(this).enqueue(task);
        // enqueue returns the task id; 0 or below counts as failure.
        if (id <= 0) {
            showErrorAndFinish();
        }
    }

    @Override
    public void onPending(long taskId) {
        // A cancelable, indeterminate dialog; cancelling it closes the activity.
        progressDialog = ProgressDialog.show(this, null, null, true, true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }

        });
    }

    @Override
    public void onProgress(long taskId, int receivedBytes, int totalBytes) {
    }

    @Override
    public void onSuccess(long taskId, String uri) {
        // A result counts only while the progress dialog is still showing, so a download that
        // finishes after the user cancelled is not displayed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            Uri downloadUri = Uri.parse(uri);
            // Moves the download to cachedUri so the next open of the same address hits the cache.
            // If the rename fails, the downloaded file is shown where it is.
            if (!FileUtils.renameFile(downloadUri.getPath(), cachedUri.getPath())) { // just forward it
                showTxtFragment(downloadUri);
            } else {
                showTxtFragment(cachedUri);
            }
        }
    }

    @Override
    public void onTimeout(long taskId) {
        showErrorAndFinish();
    }

    @Override
    public void onFailed(long taskId, int errorCode) {
        showErrorAndFinish();
    }

    /**
     * Timeout, failure, an unusable uri and a rejected enqueue all end here, with a toast before
     * the activity closes.
     */
    private void showErrorAndFinish() {
        Toast.makeText(this, "无法查看文本", Toast.LENGTH_SHORT).show();
        finish();
    }

}
