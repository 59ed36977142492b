/*
 * Downloads and opens one file described by a FileInfo taken from the arguments. The view starts
 * with only the action button showing. startDownload enqueues a DownloadTask with this fragment as
 * its DownloadListener. The listener callbacks swap the button for a status line and progress bar
 * while pending, update the percentage, and restore the button on success, timeout or failure. On
 * success the downloaded file is moved to fileInfo's path, and the host, if it implements
 * ConfirmDialogCallback, is told whether the file was text. taskId ties the screen to the queued
 * task so that cancel and onDestroy can stop it.
 */
package com.sankuai.xmpp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xmpp.message.file.FileInfo;
import com.sankuai.xmpp.utils.DownloadHelper;
import com.sankuai.xmpp.utils.DownloadListener;
import com.sankuai.xmpp.utils.DownloadTask;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.FileSizeFormatter;
import com.sankuai.xmpp.utils.FileUtils;
import com.sankuai.xmpp.utils.ToastUtils;

import java.io.File;

import roboguice.inject.InjectView;
import roboguice.util.Ln;

import unnamed.ApiParamsController;
import unnamed.StoragePaths;

public class FileDownloadFragment extends BaseFragment implements View.OnClickListener, DownloadListener {
    private FileInfo fileInfo;

    @InjectView(R.id.icon_file)
    private ImageView statusIcon;
    @InjectView(R.id.download_action)
    private Button actionButton;
    @InjectView(R.id.download_status)
    private TextView statusText;
    @InjectView(R.id.download_progress_layout)
    private RelativeLayout progressLayout;
    @InjectView(R.id.download_progress)
    private ProgressBar progressBar;
    @InjectView(R.id.download_cancel)
    private ImageButton cancelButton;
    @InjectView(R.id.v_interval)
    private View divider;

    @InjectView(R.id.tv_file)
    private TextView fileNameText;

    /**
     * -1 means no task is queued; startDownload overwrites it with the id from enqueue, and the
     * cancel button resets it.
     */
    private long taskId = -1;

    /**
     * Stays null if the host activity does not implement ConfirmDialogCallback; a finished
     * download then only updates this screen.
     */
    private ConfirmDialogCallback callback;

    public static FileDownloadFragment newInstance(FileInfo fileInfo) {
        FileDownloadFragment fragment = new FileDownloadFragment();
        Bundle args = new Bundle();
        args.putSerializable(FileInfo.KEY_FILE_INFO, fileInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ConfirmDialogCallback) {
            callback = (ConfirmDialogCallback) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onViewCreated requires fileInfo, so the fragment is expected to be built through
        // newInstance, which supplies this argument.
        if (getArguments() != null && getArguments().containsKey(FileInfo.KEY_FILE_INFO)) {
            fileInfo = (FileInfo) getArguments().getSerializable(FileInfo.KEY_FILE_INFO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_download, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Status text and progress stay hidden until onPending reports a queued task.
        statusText.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);

        // Text files start downloading as soon as the view exists, without waiting for a tap; the
        // same format-or-extension test is used in FileActivity and in onSuccess.
        if (TextUtils.equals(fileInfo.getFormat(), FileInfo.FORMAT_TXT) ||
                fileInfo.getFileName().endsWith(".txt")) {

            divider.setVisibility(View.GONE);
            startDownload();
        }

        // Uses fileInfo.getPath() directly, so the path must already be filled in, as FileActivity
        // does before creating this fragment. An existing file relabels the button and switches
        // the icon to the downloaded state.
        File file = new File(fileInfo.getPath());
        if (file.exists()) {
            actionButton.setText(R.string.download_inner);
            statusIcon.setImageResource(R.drawable.ic_have_download);
        }

        bindListeners();

        fileNameText.setText(fileInfo.getFileName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(FileInfo.KEY_FILE_INFO, fileInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Cancels whatever task taskId holds when the fragment is destroyed.
        DownloadHelper.getInstance(getActivity()).cancelDownload(taskId);
        super.onDestroy();
    }

    public void bindListeners() {
        actionButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel stops the task and returns the screen to its idle state: progress at zero,
            // status text reset, button shown, and the status and progress rows hidden.
            case R.id.download_cancel:
                DownloadHelper.getInstance(getActivity()).cancelDownload(taskId);
                taskId = -1;
                progressBar.setProgress(0);
                statusText.setText(R.string.downloading);

                actionButton.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                break;
            case R.id.download_action:
                // buildFilePath falls back to the receive directory when the path is empty,
                // matching FileActivity.ensureFileExists. An existing file is opened in another
                // app; otherwise a download starts.
                File file = new File(buildFilePath(fileInfo));
                if (file.exists()) {
                    try {
                        Uri path = Uri.fromFile(file);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(path, fileInfo.getFormat());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.eva_file_open_wrong, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    startDownload();
                }

                break;
            default:
                Ln.d("default");
                break;
        }
    }

    @Override
    public void onPending(long requestId) {
        // INVISIBLE rather than GONE keeps the button's space in the layout while the progress row
        // is shown.
        actionButton.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.ic_download);
    }

    @Override
    public void onProgress(long requestId, int progress, int maxProgress) {
        // A non-positive value means the size is unknown, so the bar turns indeterminate.
        // Otherwise percent = progress*100/max computed in double, e.g. 512 of 2048 gives 25.
        if (progress > 0 && maxProgress > 0) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress((int) (progress * 100d / maxProgress));
            statusText.setText(getString(R.string.downloading) + FileSizeFormatter.formatSize(progress) + "/" + FileSizeFormatter.formatSize(maxProgress));
        } else {
            progressBar.setIndeterminate(true);
        }
    }

    @Override
    public void onSuccess(long requestId, String path) {
        // The path arrives as a URI string; its path part locates the downloaded file, which is
        // then renamed to fileInfo's path.
        Uri uri = Uri.parse(path);
        File file = new File(fileInfo.getPath());
        // Parent directories are created first so the rename has a target folder; the result is
        // only used in the log below.
        boolean parentMkdir = file.getParentFile().mkdirs();
        // If the move fails, the two paths and the parent folder's read, write and exists state
        // are logged, and the download is reported through onFailed with error code -1.
        if (!FileUtils.renameFile(uri.getPath(), fileInfo.getPath())) {

            DxLog.logForObject(this, "file->file" + uri.getPath() + "->" + fileInfo.getPath());
            DxLog.logForObject(this, "mkdirs success?" + parentMkdir);
            DxLog.logForObject(this, "parent file r/w/e:" + file.getParentFile().canRead() + "/" +
                            file.getParentFile().canWrite() + "/" + file.getParentFile().exists()
            );
            onFailed(requestId, -1);
            return;
        }
        actionButton.setText(R.string.download_inner);
        statusIcon.setImageResource(R.drawable.ic_have_download);

        actionButton.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);

        // A text file triggers onPositiveClick so the host can show the viewer; any other file
        // gets onNegativeClick.
        if (TextUtils.equals(fileInfo.getFormat(), FileInfo.FORMAT_TXT) ||
                fileInfo.getFileName().endsWith(".txt")) {

            if (callback != null) {
                callback.onPositiveClick();
            }
        } else {
            if (callback != null) {
                callback.onNegativeClick();
            }
        }
    }

    /**
     * Returns the screen to the same idle state, with the same toast, as onFailed.
     */
    @Override
    public void onTimeout(long requestId) {
        actionButton.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);

        Toast.makeText(getActivity(), R.string.download_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailed(long requestId, int errorCode) {
        actionButton.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);

        Toast.makeText(getActivity(), R.string.download_failed, Toast.LENGTH_SHORT).show();
    }

    private void startDownload() {
        // Without a URL nothing is enqueued and taskId keeps its previous value.
        if (TextUtils.isEmpty(fileInfo.getUrl())) {
            ToastUtils.showToast(getActivity(), R.string.file_url_empty);
            return;
        }

        Uri uri = Uri.parse(fileInfo.getUrl());

        // The download runs on any network, shows no system notification, and sends the common API
        // parameters as request headers.
        DownloadTask task = new DownloadTask(uri, this).
                setOnlyOnWifi(false).setShowNotification(false).
                setHeaders(ApiParamsController.getCommonParams());

        // enqueue returning -1 means failure and shows a toast; a return of 0 finishes the host
        // activity.
        taskId = DownloadHelper.getInstance(getActivity()).enqueue(task);
        if (taskId == -1) {
            // failed
            Toast.makeText(getActivity(), R.string.download_failed, Toast.LENGTH_SHORT).show();
        }
        if (taskId == 0) {
            getActivity().finish();
        }
    }

    private String buildFilePath(FileInfo f) {
        // A null FileInfo yields an empty path instead of a built one.
        if (f == null) {
            return "";
        }

        if (TextUtils.isEmpty(f.getPath())) {
            return StoragePaths.getReceiveDir() + File.separator + baseName(f.getFileName());
        }
        return f.getPath();
    }

    private static String baseName(String fileName) {
        // Keeps only the last name segment, e.g. "docs/a.pdf" becomes "a.pdf"; null stays null.
        return fileName == null ? null : new File(fileName).getName();
    }
}
