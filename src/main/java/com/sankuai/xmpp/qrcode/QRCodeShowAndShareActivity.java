/*
 * Shows a group's QR code image and lets the user save it to the gallery or send it to chosen
 * peers. onCreate reads the group id and posts a QrCodeRequest; the QrCodeResult gives the image
 * URL, which the loader fetches into responseHandler. On success the bytes are decoded for the
 * PhotoView and stored in DiskCache under that URL, and both the save and share actions later read
 * that cached file by imageUrl. The share button stays hidden until an image is shown, and the
 * group id is kept across recreation under "gid".
 */
package com.sankuai.xmpp.qrcode;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.sankuai.xmpp.BaseFragmentActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.SelectPeersActivity;
import com.sankuai.xmpp.utils.ImageUtils;
import com.sankuai.xmpp.views.ActionSheetDialog;
import com.sankuai.xmpp.views.OnItemSelectListener;

import org.apache.http.Header;

import java.io.File;
import java.io.IOException;

import uk.co.senab.photoview.PhotoView;

import unnamed.ActivityToolbarHelper;
import unnamed.DiskCache;
import unnamed.FileCopyUtil;
import unnamed.ImageResponseHandler;
import unnamed.LoadingDialogHelper;
import unnamed.Subscribe;
import unnamed.QrCodeRequest;
import unnamed.QrCodeResult;
import unnamed.ResultStatus;

/**
 * 用于展示二维码将自己的二维码分享到个人图库以及其他人的窗口
 */
public class QRCodeShowAndShareActivity extends BaseFragmentActivity {

    ActivityToolbarHelper titleBar;
    ProgressDialog progressDialog;
    ActionSheetDialog shareDialog;

    PhotoView photoView;
    Bitmap qrBitmap;

    private long groupId;

    /**
     * Current image URL, used as the DiskCache key for save and share; null until a successful
     * QrCodeResult and after a failed one.
     */
    String imageUrl = null;

    /**
     * The handler's tag holds the URL of the request it serves, and it is also the key the image
     * bytes are cached under.
     */
    protected ImageResponseHandler responseHandler = new ImageResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                      byte[] binaryData) {
            super.onSuccess(statusCode, headers, binaryData);
            // The loading dialog is dismissed first so it never stays up after a reply, whatever
            // the payload.
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            if (binaryData != null && binaryData.length > 0) {
                // Decoding is sampled to fit within 640x800, which bounds memory for large
                // downloads.
                qrBitmap = ImageUtils.decodeByteArraySampled(binaryData, 640, 800);// 限制图片大小为 640 x 800
                if (qrBitmap != null) {
                    if (photoView != null) {
                        float fitScale = ImageUtils.calcFitScale(photoView, qrBitmap);
                        // Zoom limits change only when fitting needs more than 3x; for example a
                        // fit scale of 5 gives a max scale of 5 and a mid scale of 2.5.
                        if (fitScale > 3) {
                            photoView.setMaxScale(fitScale);
                            photoView.setMidScale(fitScale / 2);
                        }
                        photoView.setImageBitmap(qrBitmap);
                        titleBar.showRightButton();
                    }
                    // 缓存图片
                    DiskCache.getInstance().put(tag, binaryData);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
                      Throwable error) {
            super.onFailure(statusCode, headers, binaryData, error);
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // A failure shows the error view only if it belongs to the URL currently wanted, so a
            // failed request for an older URL does not hide a newer image.
            if (TextUtils.equals(tag, imageUrl)) {
                showLoadFailure();
            }
        }
    };

    LoadingDialogHelper loader = new LoadingDialogHelper();


    /**
     * 方法用来触发刷新图库
     *
     * @param path
     *            the absolute filepath of the new remote added file
     * @param context
     *            the hosting activity\context
     */
    public static void scanMediaFile(String path, Context context) {
        // Broadcasts a media-scanner request for the given file path so the gallery picks up the
        // new file.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new ActivityToolbarHelper(this);
        titleBar.init();

        setContentView(R.layout.qr_code_show_share_activity);
        titleBar.attach();
        titleBar.setTitleRes(R.string.group_qrcode_name);
        titleBar.hideRightButton();
        titleBar.setRightButtonIcon(R.drawable.ic_share_selector);
        titleBar.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reachable only after onSuccess has shown the right button, when an image has
                // been displayed.
                shareDialog.show();
            }
        });
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pending image requests are cancelled before leaving so no callback runs into a
                // finishing screen.
                loader.cancelRequests(QRCodeShowAndShareActivity.this, true);
                onBackPressed();
            }
        });
        setupShareDialog();
        photoView = (PhotoView) findViewById(R.id.photo_view);

        // The group id comes from the intent's "gid" extra on first launch and from the saved
        // state after recreation; it defaults to 0 if absent.
        if (savedInstanceState == null) {
            groupId = getIntent().getLongExtra("gid", 0);
        } else {
            groupId = savedInstanceState.getLong("gid", 0);
        }
        // The request is made again on every creation, including after recreation; nothing from a
        // previous instance is reused.
        requestQrCode();
    }

    private void setupShareDialog() {

        shareDialog = new ActionSheetDialog(this);
        shareDialog.setItems(getResources().getStringArray(R.array.media_actions));

        // Item 1 is relabelled for sharing; items 2 to 4 of the shared media_actions list are
        // hidden, so only save (0) and share (1) are offered.
        shareDialog.getItem(1).text = getResources().getString(R.string.sdk_share_comlete);

        shareDialog.hideItem(2);
        shareDialog.hideItem(3);
        shareDialog.hideItem(4);
        shareDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Releasing the menu key while the sheet is open closes it and consumes the event.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU
                        && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        shareDialog.setOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                shareDialog.dismiss();
                if (position == 0) {
                    saveImageToGallery();
                } else if (position == 1) {
                    // Sharing sends the cached file, not the bitmap in memory; without a cached
                    // file the tap does nothing.
                    File file = DiskCache.getInstance().getFile(imageUrl);
                    if (file != null && file.exists()) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // An ACTION_SEND intent aimed explicitly at SelectPeersActivity, so no
                        // system chooser appears.
                        intent.setClass(QRCodeShowAndShareActivity.this, SelectPeersActivity.class);
                        intent.setType("image/*");
                        intent.putExtra("preview", false);
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    final void saveImageToGallery() {
        File file = DiskCache.getInstance().getFile(imageUrl);
        if (file != null && file.exists()) {
            // The destination is a new picture URI whose scheme-specific part is used as a file
            // path.
            String picturePath = ImageUtils.newPictureUri().getSchemeSpecificPart();
            File toFile = new File(picturePath);
            try {

                // A copy failure is only logged; success is judged afterwards by whether the
                // destination file exists.
                FileCopyUtil.copy(file,toFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The file is registered with MediaScannerConnection and also by the scan broadcast in
            // scanMediaFile before the toast reports the path.
            if (toFile.exists()) {
                MediaScannerConnection.scanFile(this, new String[]{ picturePath },
                        new String[]{ "image/jpeg", "image/png" },
                        null);
                Toast.makeText(this, getString(R.string.image_picture_saved, picturePath), Toast.LENGTH_SHORT).show();
                scanMediaFile(picturePath, this);
            } else {
                Toast.makeText(this, getString(R.string.image_picture_save_failed), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.image_picture_save_failed), Toast.LENGTH_SHORT).show();
        }

    }

    public void requestQrCode() {
        // The loading dialog is indeterminate and cancelable; cancelling it closes the screen.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.sdk_loading), true, true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        QrCodeRequest request = new QrCodeRequest();
        request.groupId = groupId; // 请求群id
        // The reply is delivered to onSubscriptionList through the bus.
        backgroundBus.post(request);
    }


    @Subscribe
    public void onSubscriptionList(QrCodeResult result) {
        if (result.status == ResultStatus.SUCCESS) {
            imageUrl = result.qrCodeUrl;
            loadImage(imageUrl);
        } else {
            // Clearing the URL makes later save or share attempts find no cached file and report
            // failure.
            imageUrl = null;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(this, getString(R.string.qr_code_download_fail), Toast.LENGTH_SHORT).show();
            showLoadFailure();
        }
    }

    private void loadImage(String imageUrl){
        // Cancels earlier loads before starting the new one and tags the handler with this URL, so
        // onFailure can tell current requests from stale ones.
        loader.cancelRequests(this, true);
        loader.get(this, imageUrl, responseHandler.setTag(imageUrl));
    }

    final void showLoadFailure() {
        // The image view is hidden and the failure text is shown in its place.
        photoView.setVisibility(View.GONE);
        findViewById(R.id.failTextView).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the group id under the same "gid" key that onCreate reads back.
        outState.putLong("gid", groupId);
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled before the view and bitmap are dropped, so no late
        // callback reaches them.
        loader.cancelRequests(this, true);
        if (photoView != null) {
            photoView = null;
        }
        // The bitmap is recycled only if it is not already recycled, then the reference is
        // cleared.
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
        super.onDestroy();
    }
}
