/*
 * Full-screen viewer for the signed-in user's own avatar: tapping the picture closes it, and the
 * edit button opens the actionDialog inherited from the upload base. The avatar owner id is always
 * the current uid. A ready avatar file is shown straight from a local URI, or, if it is an http
 * URL, loaded through the inherited disk-cache-or-download path.
 */
package com.sankuai.xmpp;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import unnamed.VcardBase;

import uk.co.senab.photoview.PhotoViewAttacher;

public class AvatarEditorActivity extends AvatarEditorForShowActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Must precede super.onCreate, which sets the content view through initContentView,
        // because Android rejects window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // pictureView exists only after super.onCreate has run initContentView and findViewById,
        // so the listener is attached here.
        pictureView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });

        final View editBtn = findViewById(R.id.edit_avatar);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionDialog.show();
            }
        });
    }

    @Override
    protected long getAvatarOwnerId() {
        //TODO目前仅支持更换自己的头像
        return DxContext.getInstance().getUid();
    }

    @Override
    protected void onAvatarFileReady(String path) {
        if (path.startsWith("http://")) {
            pictureUrl = path;
            loadPicture();
        } else {
            pictureView.setImageURI(Uri.parse(path));
        }
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_edit_avatar);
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

    @Override
    protected void onAvatarUpdated(VcardBase vcard) {

    }

    @Override
    public boolean isGestureEnabled() {
        return true;
    }
}
