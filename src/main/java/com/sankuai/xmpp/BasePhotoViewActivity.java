/*
 * Shows one picture full screen: a thumbnail passed in is displayed first, then a larger version
 * is taken from the disk cache or, failing that, requested through loadingDialog. The request's
 * callbacks go to PhotoDownloadHandler, which calls the abstract download hooks. thumbnailBytes
 * and pictureUrl survive recreation through the saved state bundle, while bitmap and photoView are
 * also written by the handler.
 */
package com.sankuai.xmpp;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

import com.sankuai.xmpp.utils.ImageUtils;

import unnamed.DiskCache;
import unnamed.ImageResponseHandler;
import unnamed.LoadingDialogHelper;

public abstract class BasePhotoViewActivity extends BaseFragmentActivity {
    protected LoadingDialogHelper loadingDialog = new LoadingDialogHelper();
    /**
     * One handler serves every download; startDownload sets its tag to the URL, which the handler
     * passes to the hooks and uses as the cache key.
     */
    protected ImageResponseHandler downloadCallback = new PhotoDownloadHandler(this);
    protected byte[] thumbnailBytes;
    protected String pictureUrl;
    protected Bitmap bitmap;
    protected PhotoView photoView;

    protected abstract void initViews();

    protected abstract void onDownloadStart(String url);

    protected abstract void onDownloadProgress(String url, long bytesWritten, long totalSize);

    protected abstract void onDownloadFinish(String url);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // photoView can only be found once a content view exists, so initViews has to set it; with
        // a null photoView the thumbnail is skipped and loadPicture always downloads.
        initViews();

        photoView = (PhotoView) findViewById(R.id.main_body_layout);
        // readArguments needs photoView to show the thumbnail, and loadPicture needs pictureUrl,
        // so these steps keep this order.
        readArguments(savedInstanceState);
        loadPicture();
    }

    protected void readArguments(Bundle savedInstanceState) {
        if (null == savedInstanceState) {
            thumbnailBytes = getIntent().getByteArrayExtra("thumbnail");
            pictureUrl = getIntent().getStringExtra("picture_url");
        } else {
            thumbnailBytes = savedInstanceState.getByteArray("thumbnail");
            pictureUrl = savedInstanceState.getString("picture_url");
        }

        if (null != thumbnailBytes && null != photoView) {
            bitmap = ImageUtils.decodeByteArraySampled(thumbnailBytes, 100, 100);
            if (null != bitmap) {
                photoView.setImageBitmap(bitmap);
            }
        }
    }

    protected void loadPicture() {
        if (!TextUtils.isEmpty(pictureUrl)) {
            // Use the cached file when it decodes, otherwise download the picture
            File file = DiskCache.getInstance().getFile(pictureUrl);
            // The checks short-circuit left to right and bitmap is assigned inside the third, so a
            // cached file that fails to decode falls through to a download.
            if (null == file ||
                !file.exists() ||
                null == (bitmap = ImageUtils.loadSampledBitmap(this, Uri.fromFile(file), 640, 640)) ||
                null == photoView) {
                startDownload(pictureUrl);
            } else {
                photoView.setImageBitmap(bitmap);
            }
        }
    }

    protected void startDownload(String url) {
        // Cancelling first stops an older request from reaching the shared handler after its tag
        // has changed.
        loadingDialog.cancelRequests(this, true);
        loadingDialog.get(this, url, downloadCallback.setTag(url));
    }

    @Override
    protected void onSaveInstanceState(Bundle outBundle) {
        outBundle.putByteArray("thumbnail", thumbnailBytes);
        outBundle.putString("picture_url", pictureUrl);

        super.onSaveInstanceState(outBundle);
    }

    @Override
    protected void onDestroy() {
        loadingDialog.cancelRequests(this, true);
        if (null != photoView) {
            // The view lets go of the bitmap before it is recycled below, so it never draws a
            // recycled bitmap.
            photoView.setImageBitmap(null);
            photoView = null;
        }

        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }

        super.onDestroy();
    }
}
