/*
 * Row binder for collected picture messages. bindView lets the base class draw the sender header,
 * then loads the image into R.id.picture through Fresco. It uses a local file if one exists,
 * otherwise a remote URL while a background download saves a copy, otherwise a placeholder
 * drawable. When the image arrives, a controller listener resizes the view to fit a square box of
 * thumbnailSize. A tap opens PhotoGalleryActivity with the one picture, and a long press offers
 * forwarding to SelectPeersActivity or deletion through postBackgroundEvent.
 */
package com.sankuai.xmpp.messagecollect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.sankuai.xmpp.CollectMessageActivity;
import com.sankuai.xmpp.MessageCollectItem;
import com.sankuai.xmpp.PhotoGalleryActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.SelectPeersActivity;
import com.sankuai.xmpp.download.DownloadListener;
import com.sankuai.xmpp.download.FileDownloadManager;
import com.sankuai.xmpp.download.DownloadRequest;
import com.sankuai.xmpp.message.picture.PictureItem;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.KeyboardUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ImageBody2;
import unnamed.ImageMessageBody;

public class PictureMessageCollectBinder extends MessageCollectBinder {

    public PictureMessageCollectBinder(Context context) {
        super(context);
    }

    @Override
    public View createView(Context context, MessageCollectItem item, ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout params and the list adds the
        // row itself.
        return LayoutInflater.from(context).inflate(R.layout.chat_bodyparent_content_image_in2, parent, false);
    }

    /**
     * This is static and shared by all instances. bindView resets it from resources before each
     * load, so the listener always reads a current value.
     */
    static int thumbnailSize; // 缩略图大小
    public static String IMAGE_URL_KEY = "image/url";
    public static String FROM_COLLECT_VALUE = "from_collect";

    boolean isDownloading = false;

    @Override
    public void bindView(View view, final Context context, final MessageCollectItem item) {
        thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.chat_picturemessage_thumnail_size);
        super.bindView(view, context, item);

        final SimpleDraweeView image = (SimpleDraweeView)view.findViewById(R.id.picture);
        final ImageMessageBody body = (ImageMessageBody) item.content;
        // Clearing the image first keeps a recycled row from briefly showing its previous picture.
        image.setImageBitmap(null);
        boolean isGif = false;
        // An item is treated as a GIF when senderType equals "gif" ignoring case; this only turns
        // on animation autoplay.
        if (!TextUtils.isEmpty(item.senderType) && TextUtils.equals(item.senderType.toLowerCase(), "gif")) {
            isGif = true;
        }
        DxLog.logMessage("PictureMessageCollectShowing", "bindView isGif : " + isGif);

        if (body != null) {
            Uri uri = null;
            // Source order is the local file, then the thumbnail file, then a remote URL. Each
            // file path is used only if the file actually exists on disk.
            if (!TextUtils.isEmpty(body.localPath) && new File(body.localPath).exists()) {
                uri = Uri.fromFile(new File(body.localPath));
            } else if (!TextUtils.isEmpty(body.thumbnailPath) && new File(body.thumbnailPath).exists()) {
                uri = Uri.fromFile(new File(body.thumbnailPath));
            } else {
                // The URL order is originUrl, then normalUrl, then thumbnailUrl, taking the first
                // non-empty one.
                String downloadUrl;
                if (TextUtils.isEmpty(body.originUrl)) {
                    if (TextUtils.isEmpty(body.normalUrl)) {
                        downloadUrl = body.thumbnailUrl;
                    } else {
                        downloadUrl = body.normalUrl;
                    }
                } else {
                    downloadUrl = body.originUrl;
                }
                if (!TextUtils.isEmpty(downloadUrl)) {
                    DxLog.logMessage("PictureMessageCollectShowing", "bindView downloadUrl : " + downloadUrl);
                    uri = Uri.parse(downloadUrl);
                    if (TextUtils.isEmpty(body.localPath)) {
                        // The file name is taken from the last "/" onward. For example,
                        // ".../pics/abc.jpg" is saved as collectPath + "/abc.jpg". A body that
                        // already has a localPath whose file is missing is downloaded back to that
                        // same path.
                        String path = CollectMessageActivity.collectPath + downloadUrl.substring(downloadUrl.lastIndexOf("/"), downloadUrl.length());
                        DxLog.logMessage("PictureMessageCollectShowing", "bindView path : " + path);
                        downloadImage(context, downloadUrl, path, body);
                    } else {
                        downloadImage(context, downloadUrl, body.localPath, body);
                    }
                } else {
                    uri = Uri.parse("res://com.sankuai.xmpp/" + R.drawable.icon_phohto_default);
                }
            }
            if (uri != null) {
                BaseControllerListener listener = new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        int pxWidth = 0;
                        int pxHeight = 0;
                        DxLog.logMessage("PictureMessageCollectShowing", "=============onFinalImageSet imageInfo : " + imageInfo);
                        if (imageInfo instanceof CloseableStaticBitmap) {
                            // The decoded width and height are passed through dpToPx, so the
                            // aspect ratio stays the same while the box is filled by
                            // thumbnailSize.
                            pxWidth = KeyboardUtils.dpToPx(context, ((CloseableStaticBitmap)imageInfo).getWidth());
                            pxHeight = KeyboardUtils.dpToPx(context, ((CloseableStaticBitmap)imageInfo).getHeight());
                        } else if (imageInfo instanceof CloseableAnimatedImage) {
                            pxWidth = KeyboardUtils.dpToPx(context, ((CloseableAnimatedImage)imageInfo).getWidth());
                            pxHeight = KeyboardUtils.dpToPx(context, ((CloseableAnimatedImage)imageInfo).getHeight());
                        }
                        DxLog.logMessage("PictureMessageCollectShowing", "=======1======onFinalImageSet pxWidth : " + pxWidth + ", pxHeight : " + pxHeight);
                        // fit the longer side into the thumbnail box, keeping the aspect ratio
                        int tmpWidth = 0;
                        int tmpHeight = 0;
                        // Example: with thumbnailSize 300 and a scaled size of 400x200, width
                        // becomes 300 and height becomes 300*200/400 = 150. Integer division drops
                        // any remainder.
                        if (pxWidth > pxHeight) {
                            tmpWidth = thumbnailSize;
                            tmpHeight = thumbnailSize * pxHeight / pxWidth;
                        } else if (pxWidth < pxHeight) {
                            tmpWidth = thumbnailSize * pxWidth / pxHeight;
                            tmpHeight = thumbnailSize;
                        } else if (pxWidth == pxHeight) {
                            tmpWidth = tmpHeight = thumbnailSize;
                        }
                        DxLog.logMessage("PictureMessageCollectShowing", "=======2======onFinalImageSet tmpWidth : " + tmpWidth + ", tmpHeight : " + tmpHeight);
                        ViewGroup.LayoutParams lp = image.getLayoutParams();
                        lp.width = tmpWidth;
                        lp.height = tmpHeight;
                        image.setLayoutParams(lp);
                    }
                };
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
                // The two controllers differ only in autoplay: animated images start playing on
                // their own when isGif is set.
                DraweeController imagePipeline = isGif ?
                        Fresco.newDraweeControllerBuilder().setImageRequest(request).setAutoPlayAnimations(true).setControllerListener(listener).build() :
                        Fresco.newDraweeControllerBuilder().setImageRequest(request).setControllerListener(listener).build();

                image.setController(imagePipeline);
            }
        }
        // The gallery gets a list with just this one picture, built from the same body fields that
        // bindView used.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageBody2 content = new ImageBody2();
                content.setNormalUrl(((ImageMessageBody) item.content).normalUrl);

                List<PictureItem> pictures = new ArrayList<>();
                PictureItem pictureItem = new PictureItem();
                pictureItem.setNormalUrl(body.normalUrl);
                // The origin URL falls back to normalUrl, so the gallery always has a full-size
                // address when normalUrl is set.
                if (TextUtils.isEmpty(body.originUrl)) {
                    pictureItem.setOriginUrl(body.normalUrl);
                } else {
                    pictureItem.setOriginUrl(body.originUrl);
                }
                pictureItem.setThumbnailUrl(body.thumbnailUrl);
                pictureItem.setLocalPath(body.localPath);
                pictureItem.setSenderId(String.valueOf(item.sender));
                pictureItem.setThumbnailPath(body.thumbnailPath);
                pictureItem.setExtra(body.extra);
                pictures.add(pictureItem);
                Intent intent = new Intent(context, PhotoGalleryActivity.class);
                intent.putExtra("photo_list", (Serializable) pictures);
                intent.putExtra("id", item.sender);
                // "from_collect" tells the gallery that it was opened from the collected-messages
                // list.
                intent.putExtra("from", FROM_COLLECT_VALUE);
                context.startActivity(intent);
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog items come from a string array. Index 0 forwards and index 1 deletes;
                // any other index does nothing.
                String[] items = context.getResources()
                        .getStringArray(R.array.chat_message_operation_dialog_items_picture);
                AlertDialog dlg = new AlertDialog.Builder(context)
                        .setTitle(2131230831)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0: {
                                        // 转发
                                        Intent intent = new Intent(context, SelectPeersActivity.class);
                                        // Forwarding sends an ImageBody2 built from this body,
                                        // with origin falling back to normalUrl, in a bundle as
                                        // "content" with msg_type 4.
                                        intent.setAction("com.sankuai.xmpp.FORWARD");
                                        ImageBody2 content = new ImageBody2();
                                        content.setNormalUrl(body.normalUrl);
                                        if (TextUtils.isEmpty(body.originUrl)) {
                                            content.setOriginUrl(body.normalUrl);
                                        } else {
                                            content.setOriginUrl(body.originUrl);
                                        }
                                        content.setThumbnailUrl(body.thumbnailUrl);
                                        content.setThumbnailPath(body.thumbnailPath);
                                        content.setLocalPath(body.localPath);
                                        DxLog.logForObject(this, "bindView long click forward " + "originPath : " + body.localPath + ", thumbnailUrl : " + body.thumbnailUrl + ", normalUrl : " + body.normalUrl + ", isDownloading : " + isDownloading);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("content", content);
                                        bundle.putInt("msg_type", 4);
                                        intent.putExtras(bundle);
                                        context.startActivity(intent);
                                    }
                                    break;
                                    case 1:
                                        // Deletion only posts the collect id; the row stays until
                                        // the list is changed elsewhere.
                                        postBackgroundEvent(item.collectId);
                                        break;
                                }
                            }
                        }).create();

                dlg.setCanceledOnTouchOutside(true);
                dlg.show();
                // Returning true consumes the long press.
                return true;
            }
        });

    }

    /**
     * Each call creates a new FileDownloadManager and enqueues again, so every bind that still lacks
     * a local file starts a download. Failures are ignored and the next bind tries again. On
     * success the shared body gets localPath, which later binds pick up.
     */
    private void downloadImage(Context context, String downloadUrl, String path, final ImageMessageBody body) {
        // path is either the body's existing localPath or collectPath plus the URL's file name, as
        // chosen in bindView.
        DownloadRequest request = new DownloadRequest(downloadUrl, path, new DownloadListener() {
            @Override
            public void onFailed(int statusCode) {

            }

            @Override
            public void onComplete(String path) {
                DxLog.logMessage("PictureMessageCollectShowing", "onComplete path : " + path);
                // The displayed image is not reloaded here; the new path only takes effect the
                // next time bindView finds the file on disk.
                body.localPath = path;
            }

            @Override
            public void onProgress(long downloadEd, long downloadTotal) {

            }
        });
        FileDownloadManager downloadManager = new FileDownloadManager(context);
        downloadManager.enqueue(request);
    }
}
