/*
 * Hosts the picker screens under a title bar whose action cancels the picker. It reads the
 * selection limit (default 9), starts ImageLoader in onCreate and releases it in onDestroy. The
 * bucket list is shown only when read storage permission is held; otherwise only a toast appears.
 * Its fragments call setLoading, setTitle, openGrid, cancelAndFinish and finishWithResult to drive
 * the title bar, swap screens and return the result.
 */
package com.sankuai.xmpp.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.sankuai.xmpp.BaseFragmentActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.PermissionUtils;

import unnamed.ActivityTitleBar;

public class ImagePickActivity extends BaseFragmentActivity {

    private ActivityTitleBar titleBar;
    /**
     * -1 until onCreate reads the intent extra.
     */
    private int maxSelectNum = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBar = new ActivityTitleBar(this);
        titleBar.beforeContentView();

        setContentView(R.layout.dx_activity_simple_layout);

        titleBar.afterContentView();
        titleBar.setTitle(R.string.msg_select_album);
        titleBar.setActionText(R.string.dx_cancel);

        titleBar.setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAndFinish();
            }
        });

        maxSelectNum = getIntent().getIntExtra("maxSelectImageNum", 9);

        DxLog.logForObject(this, "maxSelectImageNum:" + maxSelectNum);

        ImageLoader.init(this);

        // On recreation the FragmentManager restores the current fragment, so one is added only on
        // a fresh start.
        if (savedInstanceState == null) {

            if (hasStoragePermission()) {
                Fragment fragment = new ImageBucketFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, fragment).commit();
            } else {
                Toast.makeText(this, R.string.msg_rdisk_permission, Toast.LENGTH_LONG).show();
            }
        }
    }

    private boolean hasStoragePermission() {
        return PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    protected void onDestroy() {
        ImageLoader.release();
        super.onDestroy();
    }

    public void setLoading(boolean running) {
        // Guards calls made before titleBar is created in onCreate.
        if (titleBar != null) {
            if (running) {
                titleBar.showProgress();
            } else {
                titleBar.hideProgress();
            }
        }
    }

    @Override
    public void setTitle(int resid) {
        if (titleBar != null) {
            titleBar.setTitle(resid);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    public void openGrid(Bundle args) {
        Fragment fragment = new ImageGridFragment();
        // Passes the limit on, so the grid reads it from its arguments.
        args.putInt("maxSelectImageNum", maxSelectNum);
        fragment.setArguments(args);
        // Added to the back stack, so Back returns from the grid to the bucket list.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, fragment).addToBackStack((String) null).commit();
    }

    public void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void finishWithResult(Intent data) {
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
