package com.sankuai.xmpp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

/**
 * Picks a file for a web page: from the camera when the accepted type asks for
 * "capture=camera", else from the files or galleries. The host activity hands its result for
 * request code 1 to onActivityResult, which answers the callback (null when nothing was picked).
 */
public class FileChooserHelper {
    public static final int REQUEST_CODE = 1;

    private final Activity activity;
    private ValueCallback<Uri> callback;
    private Uri cameraOutput;

    public FileChooserHelper(Activity activity) {
        this.activity = activity;
    }

    public void openChooser(ValueCallback<Uri> callback, String accepts) {
        this.callback = callback;
        String type = accepts == null ? "*/*" : accepts.split(";")[0];
        Intent intent;
        cameraOutput = null;
        if (accepts != null && accepts.contains("capture=camera")) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraOutput = activity.getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            if (cameraOutput != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutput);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.setType(type);
            intent = Intent.createChooser(pick, null);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int resultCode, Intent data) {
        if (callback == null) {
            return;
        }
        Uri result = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        if (result == null && cameraOutput != null) {
            if (resultCode == Activity.RESULT_OK) {
                result = cameraOutput;
            } else {
                activity.getContentResolver().delete(cameraOutput, null, null);
            }
        }
        cameraOutput = null;
        callback.onReceiveValue(result);
        callback = null;
    }
}
