/*
 * Abstract base that shows a picture in a PhotoView in three stages: a default avatar drawable,
 * then a thumbnail from the intent or saved state, then the full image from the disk cache or the
 * network. Subclasses supply the layout and the download start, progress and finish hooks. A
 * single shared downloadCallback decodes the downloaded bytes, displays them and stores them in
 * DiskCache under its tag, which is the URL. onSaveInstanceState stores the thumbnail and URL so
 * that readArguments can restore them when the activity is recreated.
 */
package com.sankuai.xmpp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

import org.apache.http.Header;

import uk.co.senab.photoview.PhotoView;

import unnamed.DiskCache;
import unnamed.ImageResponseHandler;
import unnamed.LoadingDialogHelper;

import com.sankuai.xmpp.utils.ImageUtils;

public abstract class AvatarEditorForShowActivity extends AvatarUploadActivity {

    protected PhotoView pictureView;
    protected Bitmap bitmap;
    protected byte[] thumbnailData;
    protected String pictureUrl;
    protected LoadingDialogHelper loadingHelper = new LoadingDialogHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findViewById, or pictureView would be null.
        initContentView();
        pictureView = (PhotoView) findViewById(R.id.picture_view);
        pictureView.setImageResource(R.drawable.avatar_default_512);

        // The thumbnail is decoded before loadPicture, so it stays visible while a download is
        // running.
        readArguments(savedInstanceState);
        loadPicture();
    }

    protected abstract void onDownloadProgress(String tag, long written, long contentLength);

    protected abstract void initContentView();

    protected abstract void onDownloadStart(String tag);

    protected abstract void onDownloadFinish(String tag);

    protected void readArguments(Bundle savedInstanceState) {
        if (null == savedInstanceState) {
            final Intent intent = getIntent();
            thumbnailData = intent.getByteArrayExtra("thumbnail");
            pictureUrl = intent.getStringExtra("picture_url");
        } else {
            // 这里一般是横竖屏切换时候的恢复数据
            final Bundle bundle = savedInstanceState;
            thumbnailData = bundle.getByteArray("thumbnail");
            pictureUrl = bundle.getString("picture_url");
        }

        if (null != thumbnailData && null != pictureView) {
            // The thumbnail is decoded with a requested size of 100 by 100; if decoding fails, the
            // default drawable remains.
            bitmap = ImageUtils.decodeByteArraySampled(thumbnailData, 100, 100);
            if (null != bitmap) {
                pictureView.setImageBitmap(bitmap);
            }
        }
    }

    protected void loadPicture() {
        // With a null or empty URL nothing more is loaded, and the thumbnail or default image
        // stays.
        if (!TextUtils.isEmpty(pictureUrl)) {
            final File picture = DiskCache.getInstance().getFile(pictureUrl);
            // A cache miss downloads; a hit is decoded at 640 by 640, and if that yields no bitmap
            // (or the view is gone) it downloads again.
            if (null == picture || !picture.exists()) {
                downloadPicture(pictureUrl);
            } else {
                bitmap = ImageUtils.loadSampledBitmap(this, Uri.fromFile(picture), 640, 640);
                if (null != bitmap && null != pictureView) {
                    pictureView.setImageBitmap(bitmap);
                } else {
                    downloadPicture(pictureUrl);
                }
            }
        }
    }

    protected void downloadPicture(final String url) {
        // Pending requests of this activity are cancelled first because the one shared callback's
        // tag is about to be replaced.
        loadingHelper.cancelRequests(this, true);
        // setTag stores the URL that each hook receives and that onSuccess uses as the cache key.
        loadingHelper.get(this, url, downloadCallback.setTag(url));
    }

    protected ImageResponseHandler downloadCallback = new ImageResponseHandler() {
        @Override
        public void onStart() {
            onDownloadStart(tag);
        }

        @Override
        public void onProgress(long written, long contentLength) {
            onDownloadProgress(tag, written, contentLength);
        }

        @Override
        public void onFinish() {
            onDownloadFinish(tag);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
            // An empty or null body is ignored; bytes are cached only when they decode, so
            // undecodable data never enters DiskCache.
            if (null != binaryData && binaryData.length > 0) {
                bitmap = ImageUtils.decodeByteArraySampled(binaryData, 640, 10000);
                if (null != bitmap) {
                    if (null != pictureView) {
                        pictureView.setImageBitmap(bitmap);
                    }
                    DiskCache.getInstance().put(tag, binaryData);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // 注意处理OOM的异常
            if (error instanceof OutOfMemoryError) {
                Toast.makeText(AvatarEditorForShowActivity.this, R.string.check_sd_card, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AvatarEditorForShowActivity.this, R.string.download_picture_message_fail, Toast.LENGTH_SHORT).show();
            }
        }

    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored for readArguments to pick up when the activity is recreated.
        outState.putByteArray("thumbnail", thumbnailData);
        outState.putString("picture_url", pictureUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Requests are cancelled before the view is cleared, and onSuccess checks pictureView for
        // null, so a late response does not touch a destroyed view.
        loadingHelper.cancelRequests(this, true);
        if (null != pictureView) {
            pictureView.setImageBitmap(null);
            pictureView = null;
        }
        // Recycles the bitmap only when it has not been recycled already, then drops the
        // reference.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();
    }
}
