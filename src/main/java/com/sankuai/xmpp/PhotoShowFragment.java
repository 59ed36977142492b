/*
 * Shows one chat picture full screen. It picks the best copy already on disk (local path, cached
 * original, cached large image, then thumbnail), displays it through Fresco, and posts download
 * requests on backgroundBus when only a smaller copy, or none, is present. Download results,
 * cancels and progress come back through @Subscribe handlers, which reload the picture or update
 * the status button. An action sheet, opened by the more button or a long press, offers save,
 * forward, collect, load original and QR decode. onCreate reads photoInfo and builds the dialog,
 * onCreateView binds the views, and onActivityCreated wires the sheet and calls loadPhoto, which
 * needs both.
 */
package com.sankuai.xmpp;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.image.ImageInfo;
import unnamed.FileCopyUtil;
import com.sankuai.xmpp.message.picture.PictureItem;
import com.sankuai.xmpp.messagecollect.PictureMessageCollectBinder;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.ImageUtils;
import com.sankuai.xmpp.utils.IntentUtils;
import com.sankuai.xmpp.utils.MimeUtils;
import com.sankuai.xmpp.views.ActionSheetDialog;
import com.sankuai.xmpp.views.photoview.PhotoDraweeView;

import java.io.File;
import java.io.IOException;

import unnamed.ChatSession;
import unnamed.CollectMessageEvent;
import unnamed.CollectResultEvent;
import unnamed.DiskCache;
import unnamed.FileUtil;
import unnamed.ImageMessageBody;
import unnamed.DownloadProgressEvent;
import unnamed.Subscribe;
import unnamed.DownloadResult;
import unnamed.ResultStatus;
import unnamed.DownloadFileRequest;
import unnamed.StringResult;

public class PhotoShowFragment extends BaseFragment {

    // 检测gif的mime
    boolean mIsGif = false;
    private Uri getPlaceholderUri() {
        return Uri.parse("res://com.sankuai.xmpp/" + R.drawable.empty_avatar);
    }

    /**
     * URL of the latest download request. onPictureDownload ignores results for any other URL, and
     * the cancel click on the status button sends this URL.
     */
    String pendingUrl;

    /**
     * Comes from the arguments on first creation and from saved state afterwards, both under the
     * key "photo". onSaveInstanceState writes it back.
     */
    PictureItem photoInfo;

    ImageButton moreButton;
    PhotoDraweeView photoView;
    ActionSheetDialog dialog;
    Button statusButton;
    /**
     * Taken from photoInfo in onCreate. collectPhoto reads it and expects it to be non-null.
     */
    private ChatSession chatSession = null;
    /**
     * File currently on screen, set by loadPhoto or loadOriginal. Save, QR scan and the QR decode
     * item all read it, and it is null when no local copy was found.
     */
    File localFile;
    /**
     * Cleared in onCreateView when the activity was opened from the collect list.
     * PhotoControllerListener then never shows the more button.
     */
    boolean mShowMore = true;   // 是否显示右侧图标

    /**
     * One listener instance is shared by every controller that loadImageUri builds.
     */
    private final ControllerListener<ImageInfo> controllerListener = new PhotoControllerListener(this);


    /**
     * Size of the image currently displayed, and NONE until a file is found. It decides the
     * placeholder, the status hint and which larger size to download next.
     */
    private ImageSizeType loadState = ImageSizeType.NONE;
    private ImageSizeType initialState = ImageSizeType.LARGE;


    /**
     * Returns early when the fragment is not attached. The placeholder is shown when nothing has
     * loaded or the more button is still hidden. With mShowMore false the button never appears, so
     * any call here sets the placeholder.
     */
    private void updatePlaceholder() {
        if (!isAdded()) {
            return;
        }
        if (loadState == ImageSizeType.NONE || moreButton.getVisibility() != View.VISIBLE) {
            photoView.setImageURI(getPlaceholderUri());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is created here, before any views exist, so listeners built in onCreateView
        // and onActivityCreated can use it.
        dialog = new ActionSheetDialog(getActivity());
        dialog.setOnKeyListener(new DialogKeyListener(this));
        if (savedInstanceState == null) {
            photoInfo = (PictureItem) getArguments().getSerializable("photo");
        } else {
            photoInfo = (PictureItem) savedInstanceState.getSerializable("photo");
        }

        chatSession = photoInfo.getSession();
        // Uses the declared type only: "GIF" lowercases to "gif" and gives true, while a null or
        // empty type gives false. loadPhoto may later recheck this against the file itself.
        mIsGif = !TextUtils.isEmpty(photoInfo.getType()) && TextUtils.equals(photoInfo.getType().toLowerCase(), "gif");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photo_show, null);
        photoView = (PhotoDraweeView) v.findViewById(R.id.photo_view);
        photoView.setOnPhotoTapListener(new PhotoSingleTapListener(this));
        photoView.setOnViewTapListener(new PhotoViewTapListener(this));
        photoView.setOnLongClickListener(new PhotoLongClickListener(this));
        moreButton = (ImageButton) v.findViewById(R.id.fragment_photo_more);
        // Stays hidden until PhotoControllerListener sees the first final image.
        moreButton.setVisibility(View.GONE);
        // Only the exact collect value clears mShowMore. Another "from" value keeps the button but
        // still changes which items loadPhoto sets.
        if (getActivity().getIntent().hasExtra("from")
                && PictureMessageCollectBinder.FROM_COLLECT_VALUE.equals(getActivity().getIntent().getStringExtra("from"))){
            mShowMore = false;
        }
        moreButton.setOnClickListener(new MoreButtonClickListener(this));
        statusButton = (Button) v.findViewById(R.id.fragment_photo_status);
        return v;
    }

    private void loadImageUri(Uri uri) {
        // Reusing the old controller lets Fresco swap images on the same view. Tap-to-retry
        // handles failed loads, and auto-play starts GIF animations.
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setOldController(photoView.getController())
                .setTapToRetryEnabled(true)
                .setAutoPlayAnimations(true)
                .setControllerListener(controllerListener)
                .setUri(uri)
                .build();

        // A new hierarchy with FIT_CENTER is built on every load, so each image is scaled to fit
        // inside the view.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .build();
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        photoView.setHierarchy(hierarchy);
        photoView.setController(controller);
    }

    /**
     * Maps a size to its URL and requests it only when the URL is non-empty. For example, LARGE
     * with an empty normalUrl posts nothing. When nothing is shown yet (loadState NONE), the
     * placeholder is applied after the request.
     */
    private void loadForState(ImageSizeType state) {
        if (state == ImageSizeType.THUMB) {
            if (!TextUtils.isEmpty(photoInfo.getThumbnailUrl())) {
                downloadPhoto(photoInfo.getThumbnailUrl());
            }
        } else if (state == ImageSizeType.LARGE) {
            if (!TextUtils.isEmpty(photoInfo.getNormalUrl())) {
                downloadPhoto(photoInfo.getNormalUrl());
            }
        } else if (state == ImageSizeType.ORIGINAL) {
            if (!TextUtils.isEmpty(photoInfo.getOriginUrl())) {
                downloadPhoto(photoInfo.getOriginUrl());
            }
        }
        if (loadState == ImageSizeType.NONE) {
            updatePlaceholder();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores photoInfo so a recreated fragment reads it back in onCreate.
        outState.putSerializable("photo", photoInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The item listener is attached before loadPhoto, which fills the sheet's items and loads
        // into the views created in onCreateView.
        setupDialogListener();
        loadPhoto();
    }


    private void setupDialogListener() {
        dialog.setOnItemSelectListener(new MoreItemSelectListener(this));
    }

    /**
     * Builds a CollectMessageEvent from a copy of the session plus the picture's URLs, paths, type
     * and uuid, and posts it on backgroundBus. onMesageCollect shows a toast for a
     * CollectResultEvent whose messageId equals photoInfo's id.
     */
    final void collectPhoto() {
        // 调用收藏接口
        if (getActivity() == null) {
            return;
        }

        // A copy of the photo's chat session (the field chatSession, taken from photoInfo in
        // onCreate).
        ChatSession image = new ChatSession(chatSession.getChatId(), chatSession.getPeerId(), chatSession.getSubId(), chatSession.getChatType(), chatSession.getChannel());

        CollectMessageEvent event = new CollectMessageEvent();
        event.message = image;
        ImageMessageBody imageInfo = new ImageMessageBody();
        imageInfo.thumbnailUrl = photoInfo.getThumbnailUrl();
        imageInfo.normalUrl = photoInfo.getNormalUrl();
        imageInfo.originUrl = photoInfo.getOriginUrl();
        imageInfo.localPath = photoInfo.getLocalPath();
        imageInfo.thumbnailPath = photoInfo.getThumbnailPath();
        // filePath gets the same local path as localPath.
        imageInfo.filePath = photoInfo.getLocalPath();
        imageInfo.type = photoInfo.getType();
        event.extra = imageInfo;
        event.type = 4;
        event.messageId = photoInfo.getUuid();
        backgroundBus.post(event);

    }

    /**
     * Copies localFile to a new media location and then asks the media scanner to index the copy.
     * A missing source or a failed copy ends in the same error toast.
     */
    final void saveToGallery() {

        File sourceFile = localFile;
        if (sourceFile == null || !sourceFile.exists()) {
            Toast.makeText(getActivity(), R.string.file_no_exists_save_to_error, Toast.LENGTH_SHORT).show();
            return;
        }


        // The GIF check uses the resolved path's file type, so a .gif copy gets a target from
        // newMediaUri(true).
        String filePath = ImageUtils.resolveFilePath(getActivity(), Uri.fromFile(sourceFile));
        String type = MimeUtils.getFileType(filePath);
        boolean isGif = "gif".equalsIgnoreCase(type);

        Uri targetUri = ImageUtils.newMediaUri(isGif);

        // The target URI's scheme-specific part is used directly as the destination file path.
        String targetPath = targetUri.getSchemeSpecificPart();
        File targetFile = new File(targetPath);
        // A copy failure is only printed. The targetFile.exists check below then decides between
        // the success and error toasts.
        try {
            // 复制图片到共享空间
            FileCopyUtil.copy(sourceFile, targetFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On success, the file is handed to MediaScannerConnection and also announced with a scan
        // broadcast, and the toast shows the saved path.
        if (targetFile.exists()) {
            MediaScannerConnection.scanFile(getActivity(), new String[]{targetPath}, new String[]{"image/jpeg", "image/png"}, null);
            Toast.makeText(getActivity(), getString(R.string.save_to_gallery, targetPath), Toast.LENGTH_SHORT).show();
            broadcastMediaScan(targetPath, getActivity());
        } else {
            Toast.makeText(getActivity(), R.string.file_no_exists_save_to_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI for filePath through the given context.
     * It is static, so callers without a fragment can use it.
     */
    public static void broadcastMediaScan(String filePath, Context context) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(scanIntent);
    }

    /**
     * The scan runs in a QrCodeScanTask, and only a true result shows action item 4.
     */
    void startQrCodeScan(String path) {
        new QrCodeScanTask(this, path).execute();
    }

    /**
     * Does nothing once the original is displayed. A cached original is shown at once, with the
     * status hint faded and item 3 hidden. Otherwise the original URL is downloaded.
     */
    final void loadOriginal() {
        if (loadState != ImageSizeType.ORIGINAL) {

            File file = null;
            if (!TextUtils.isEmpty(photoInfo.getOriginUrl())) {
                final File f = DiskCache.getInstance().getFile(photoInfo.getOriginUrl());
                if (f != null && f.exists()) {
                    file = f;
                }
            }

            if (file != null) {
                localFile = file;
                loadState = ImageSizeType.ORIGINAL;
                loadImageUri(Uri.fromFile(file));
                hideLoadingHint();
                dialog.hideItem(3);
            } else {
                loadForState(ImageSizeType.ORIGINAL);
            }
        }
    }

    /**
     * DiskCache supplies the destination file for the URL; the file does not need to exist yet. If
     * the cache returns null, no request is posted and pendingUrl is unchanged.
     */
    private void downloadPhoto(String url) {

        final File f = DiskCache.getInstance().getFile(url);
        if (f != null) {
            pendingUrl = url;
            DownloadFileRequest schedule = new DownloadFileRequest();
            schedule.chatType = photoInfo.chatType;
            schedule.url = url;
            schedule.filePath = f.getAbsolutePath();
            backgroundBus.post(schedule);
            // The spinner is only used for smaller sizes. Progress on the original is shown as a
            // percentage on the status button by onDownloadFileProgress.
            if (!url.equals(photoInfo.getOriginUrl())) {
                showProgress();
            }
            DxLog.logForObject(this,"download photo request:" + url);
        }
    }

    //网络下载回调
    @Subscribe
    public void onPictureDownload(DownloadResult event) {
        // The spinner is hidden for every result, but only the pending URL triggers a reload or a
        // failure toast. The toast is also limited to a fragment visible to the user.
        hideProgress();
        if (TextUtils.equals(event.first, pendingUrl)) {
            if (event.status == ResultStatus.SUCCESS) {
                DxLog.logForObject(this,"download success,refresh photo:" + event.first);
                //load again
                loadPhoto();
            } else if (getUserVisibleHint()) {
                Toast.makeText(getActivity(), R.string.image_download_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Subscribe
    public void onPictureDownloadCancel(StringResult result){
        // Only a cancel for the original URL brings back the retry hint, so a tap can start
        // loadOriginal again.
        if(result.value.equals(photoInfo.originUrl)){
            showRetryHint();
        }
    }

    @Subscribe
    public void onDownloadFileProgress(DownloadProgressEvent namedStatus){
        // Progress for any URL other than the original is ignored.
        if(namedStatus.name.equals(photoInfo.originUrl)){
            DxLog.logForObject(this,"progress==" + namedStatus.status);
            showProgressPercent(namedStatus.status);
        }
    }

    private void loadPhoto() {

        // When the declared type is not GIF, the thumbnail path is checked first, then the local
        // path, and the answer comes from FileUtil.getImageType on that file. If neither path
        // exists, the result is false.
        if(!mIsGif){
            String path = "";
            if (!TextUtils.isEmpty(photoInfo.getThumbnailPath())) {
                path = photoInfo.getThumbnailPath();
            } else if (!TextUtils.isEmpty(photoInfo.getLocalPath())) {
                path = photoInfo.getLocalPath();
            }
            if(!TextUtils.isEmpty(path) && new File(path).exists()){
                mIsGif = IntentUtils.equalsIgnoreCase(FileUtil.getImageType(path), "gif");
            }else{
                mIsGif = false;
            }
        }

        // A non-GIF opened without a "from" extra gets the photo actions, and a GIF or an item
        // from the collect list gets the GIF actions. Any other case keeps the items already set.
        if (!mIsGif && !getActivity().getIntent().hasExtra("from")){
            dialog.setItems(getResources().getStringArray(R.array.photo_message_action));
        }else if (mIsGif || PictureMessageCollectBinder.FROM_COLLECT_VALUE.equals(getActivity().getIntent().getStringExtra("from"))){
            dialog.setItems(getResources().getStringArray(R.array.gif_message_more_action));
        }

        DxLog.logForObject(this, "onCreate mIsGif : " + mIsGif + ", getLocalPath ： " + photoInfo.getLocalPath());

        //尝试原图本地路径
        File file = null;

        // An existing local path counts as the original.
        if (file == null && !TextUtils.isEmpty(photoInfo.getLocalPath())) {
            File f = new File(photoInfo.getLocalPath());
            if (f != null && f.exists()) {
                file = f;
                loadState = ImageSizeType.ORIGINAL;
            }
        }

        // A cached original replaces the local path, so when both exist the cache file is the one
        // shown.
        if (!TextUtils.isEmpty(photoInfo.getOriginUrl())) {
            File f = DiskCache.getInstance().getFile(photoInfo.getOriginUrl());
            if (f != null && f.exists()) {
                file = f;
                loadState = ImageSizeType.ORIGINAL;
            }
        }
        //尝试大图
        if (file == null && !TextUtils.isEmpty(photoInfo.getNormalUrl())) {
            File f = DiskCache.getInstance().getFile(photoInfo.getNormalUrl());
            if (f != null && f.exists()) {
                file = f;
                loadState = ImageSizeType.LARGE;
            }
        }

        //尝试缩略图
        if (file == null && !TextUtils.isEmpty(photoInfo.getThumbnailPath())) {
            File f = new File(photoInfo.getThumbnailPath());
            if (f != null && f.exists()) {
                file = f;
                loadState = ImageSizeType.THUMB;
            }
        }

        // Item 3, which calls loadOriginal, is hidden on every load.
        dialog.hideItem(3);

        // The "original" label fades out when the original is shown or no original URL exists.
        // Otherwise the retry hint shows the original's size, and a tap on it calls loadOriginal.
        if (loadState == ImageSizeType.ORIGINAL || TextUtils.isEmpty(photoInfo.getOriginUrl())) {
            hideLoadingHint();
        } else {
            showRetryHint();
        }

        // Item 4 stays hidden until QrCodeScanTask reports true.
        dialog.hideItem(4);

        // Set even when null, so save and QR decode see that no local file exists.
        localFile = file;
        // A non-GIF upgrades only from a thumbnail to the large image, while a GIF asks for the
        // original unless it has it. For example, with only a thumbnail on disk, the thumbnail
        // shows, normalUrl is downloaded, and the reload after success finds LARGE and stops.
        if (file != null) {
            loadImageUri(Uri.fromFile(file));
            if (!mIsGif) {
                if (loadState == ImageSizeType.THUMB) {
                    loadForState(ImageSizeType.LARGE);
                }
            }else {
                if (loadState != ImageSizeType.ORIGINAL) {
                    loadForState(ImageSizeType.ORIGINAL);
                }
            }
        } else {
            // With nothing on disk, the first request is the large image, or the original for a
            // GIF.
            if (!mIsGif) {
                loadForState(ImageSizeType.LARGE);
            } else {
                loadForState(ImageSizeType.ORIGINAL);
            }
        }

    }

    private void showProgress() {
        if (getView() != null) {
            View progress = getView().findViewById(R.id.fragment_photo_progress);
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * INVISIBLE hides the spinner but keeps its layout space.
     */
    private void hideProgress() {
        if (getView() != null) {
            View progress = getView().findViewById(R.id.fragment_photo_progress);
            if (progress != null) {
                progress.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Subscribe
    public void onMesageCollect(CollectResultEvent result){
        // Reacts only to the result whose messageId equals this picture's id. A non-success status
        // shows the failure toast.
        if(photoInfo != null && photoInfo.getId().equals(result.messageId)){
            if(result != null && result.status == ResultStatus.SUCCESS){
                Toast.makeText(getActivity(), R.string.collect_message_success, Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getActivity(), R.string.collect_message_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The retry text is followed by the original's size. A posted StatusRetryPoster installs the
     * retry click listener, replacing the cancel listener on a later pass of the UI thread.
     */
    private void showRetryHint() {
        statusButton.setVisibility(View.VISIBLE);
        statusButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        statusButton.setText(getString(R.string.click_to_retry));
        statusButton.append(photoInfo.getOriginSizeText());
        statusButton.post(new StatusRetryPoster(this));
    }

    /**
     * Shows the "original" label, then animates alpha from 1 to 0 over 1000 ms. Visibility and the
     * click listener stay unchanged.
     */
    private void hideLoadingHint() {
        statusButton.setText(getString(R.string.original));
        statusButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        ObjectAnimator animator = ObjectAnimator.ofFloat(statusButton, "alpha",
                new float[]{1.0f, 0.0f});
        animator.setDuration(1000L);
        animator.start();
    }

    /**
     * For example, 37 shows "37%" with the cloud icon. A posted StatusCancelPoster then makes a
     * tap send a CancelDownloadRequest for pendingUrl.
     */
    private void showProgressPercent(int percent) {
        statusButton.setText(percent + "%");
        statusButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.common_list_cloud), null);
        statusButton.post(new StatusCancelPoster(this));
    }

}
