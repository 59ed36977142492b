/*
 * Read-only full-screen avatar viewer built on BasePhotoViewActivity: a tap on the photo closes
 * it, and the progress layout is visible from download start to finish.
 */
package com.sankuai.xmpp;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import uk.co.senab.photoview.PhotoViewAttacher;

public class AvatarShowActivity extends BasePhotoViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Requested before super.onCreate, since Android rejects window features once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // Attached after super.onCreate, where photoView becomes available to this subclass.
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_show_avatar);
    }

    @Override
    protected void onDownloadStart(String tag) {
        findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDownloadProgress(String tag, long written, long contentLength) {

    }

    @Override
    protected void onDownloadFinish(String tag) {
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
    }
}
