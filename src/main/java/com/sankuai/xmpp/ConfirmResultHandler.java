/*
 * Back-press handler for EditPictureActivity that saves the edited picture through the activity.
 * When saving yields a URI, it returns that URI and the activity's compressed flag to the caller
 * as an OK result, then closes the activity.
 */
package com.sankuai.xmpp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.sankuai.xmpp.utils.ToastUtils;

class ConfirmResultHandler implements BackPressHandler {

    final EditPictureActivity activity;

    ConfirmResultHandler(EditPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleBack() {

        Intent intent = new Intent();
        Uri uri = activity.saveImage();
        // A null URI means saving failed. Only a toast is shown and the activity stays open, so
        // the next back press tries saving again.
        if (uri == null) {
            ToastUtils.showToast(activity.getApplicationContext(), R.string.edit_picture_save_error);
        } else {
            intent.putExtra("picture_uri", uri);
            intent.putExtra("compressed", activity.compressed);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
