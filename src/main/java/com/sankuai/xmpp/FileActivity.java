/*
 * Displays a received chat file, choosing a screen from the FileInfo passed in the intent.
 * ensureFileExists fills in a default local path when none is set and reports whether the file is
 * on disk. A .txt file on disk (by format or name) goes to the text viewer fragment; any other
 * existing file, and any missing file, goes to FileDownloadFragment. That fragment calls back
 * onPositiveClick once a text download finishes, so the viewer can replace it. The title bar's
 * right button opens an action sheet whose item 0 forwards the file and item 1 opens it in another
 * app.
 */
package com.sankuai.xmpp;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import com.sankuai.xmpp.message.file.FileInfo;
import com.sankuai.xmpp.views.ActionSheetDialog;
import com.sankuai.xmpp.views.OnItemSelectListener;

import unnamed.ActivityToolbarHelper;
import unnamed.FileBody;
import unnamed.StoragePaths;

public class FileActivity extends BaseFragmentActivity implements ConfirmDialogCallback, OnItemSelectListener {

    private ActivityToolbarHelper titleBar;
    ActionSheetDialog actionDialog;

    private FileInfo fileInfo = new FileInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.black)));

        // Stays true when there is no intent or the extra is absent, so the action button shows by
        // default.
        boolean isShowRightImage = true;
        titleBar = new ActivityToolbarHelper(this);
        titleBar.beforeSetContentView();
        setContentView(R.layout.activity_file_page);
        titleBar.afterSetContentView();
        titleBar.setTitle(R.string.eva_title_caption);
        if(getIntent()!=null) {
            fileInfo = (FileInfo) getIntent().getSerializableExtra(FileInfo.KEY_FILE_INFO);
            isShowRightImage = getIntent().getBooleanExtra("isShowRightImage",true);
        }
        if(isShowRightImage){
            titleBar.setRightButtonVisible(true);
            titleBar.setRightButtonImage(R.drawable.right_tool_bar_btn_selector);
            titleBar.setRightButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(actionDialog !=null)
                    {
                        // Checked on every tap because the file may have been downloaded since the
                        // activity opened; item 1 (open) is hidden while the file is missing.
                        if (!ensureFileExists()) {
                            actionDialog.hideItem(1);
                        } else {
                            actionDialog.showItem(1);
                        }
                        actionDialog.show();
                    }
                }
            });
        } else{
            titleBar.setRightButtonVisible(false);
        }

        initActionDialog();

        // ensureFileExists must run before any fragment is created, because it writes the default
        // path into fileInfo and both fragments read that path.
        if (ensureFileExists()) {
            // Only a text file already on disk goes straight to the viewer; a missing .txt goes
            // through the download fragment, which starts that download by itself.
            if (TextUtils.equals(fileInfo.getFormat(), FileInfo.FORMAT_TXT) ||
                    fileInfo.getFileName().endsWith(".txt")) {
                showTxtViewer();
            } else {
                showDownloadPrompt();
            }
        } else {
            showDownloadFragment();
        }
    }

    @Override
    public void onItemSelected(int position) {
        switch (position) {
            // Forward: copies the file fields into a FileBody and hands it to SelectPeersActivity
            // with the FORWARD action and message type 8; the size is narrowed from long to int by
            // the cast.
            case 0: {
                Intent intent = new Intent(this, SelectPeersActivity.class);
                intent.setAction("com.sankuai.xmpp.FORWARD");
                Bundle bundle = new Bundle();
                FileBody file = new FileBody();
                file.setUrl(fileInfo.getUrl());
                file.setFormat(fileInfo.getFormat());
                file.setName(fileInfo.getFileName());
                file.setSize((int)fileInfo.getSize());
                file.setPath(fileInfo.getPath());
                bundle.putSerializable("content", file);
                bundle.putInt("msg_type", 8);
                intent.putExtras(bundle);
                startActivity(intent);
                actionDialog.dismiss();
                break;
            }
            // Open: launches an ACTION_VIEW intent typed with the stored format, and shows a toast
            // if startActivity throws, for example when no app matches. There is no break, so
            // control falls into case 2 and the sheet is dismissed whether or not the file
            // existed.
            case 1:
                File file = new File(fileInfo.getPath());
                if(file.exists())
                {
                    try
                    {
                        Uri path = Uri.fromFile(file);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(path, fileInfo.getFormat());
                        startActivity(intent);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(this,R.string.eva_file_open_wrong,Toast.LENGTH_SHORT).show();
                    }
                }
            case 2:
                actionDialog.dismiss();
                break;
            default:
                break;
        }
    }

    private void showTxtViewer() {
        titleBar.setTitle(fileInfo.getFileName());
        TxtViewerUsingWebViewFragment fragment = TxtViewerUsingWebViewFragment.newInstance(fileInfo.getPath());
        // Replacing into android.R.id.content puts the fragment over the whole content area and
        // drops whichever fragment was there before.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    private void showDownloadPrompt() {
        // Same fragment as showDownloadFragment; the only difference is the title set first.
        titleBar.setTitle("文件下载");
        showDownloadFragment();
    }

    private void showDownloadFragment() {
        FileDownloadFragment fragment = FileDownloadFragment.newInstance(fileInfo);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /**
     * Has a side effect: an empty path is replaced with the receive directory plus the file's base
     * name, e.g. name "docs/a.pdf" gives receiveDir + "/a.pdf". The return value says whether that
     * file exists right now.
     */
    final boolean ensureFileExists() {
        if (TextUtils.isEmpty(fileInfo.getPath())) {
            fileInfo.setPath(StoragePaths.getReceiveDir() + File.separator + baseName(fileInfo.getFileName()));
        }
        return new File(fileInfo.getPath()).exists();
    }

    private static String baseName(String fileName) {
        // new File(name).getName() drops any directory part; null passes through as null.
        return fileName == null ? null : new File(fileName).getName();
    }

    private void initActionDialog(){
        actionDialog = new ActionSheetDialog(this);
        actionDialog.setItems(getResources().getStringArray(R.array.file_action));
        actionDialog.setOnItemSelectListener(this);
    }

    /**
     * Called by FileDownloadFragment after a text file finishes downloading, swapping the download
     * screen for the viewer.
     */
    @Override
    public void onPositiveClick() {
        showTxtViewer();
    }

    /**
     * Left empty, so a finished non-text download stays on the download screen.
     */
    @Override
    public void onNegativeClick() {
    }
}
