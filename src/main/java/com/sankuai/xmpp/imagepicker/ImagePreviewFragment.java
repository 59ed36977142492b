/*
 * Full-screen pager for previewing images and toggling which ones are selected, with the result
 * returned through ImagePreviewActivity. On first creation state comes from the arguments; after
 * recreation it comes from the saved bundle. onActivityCreated picks the pager's list:
 * selectedUris when there is no bucketId, otherwise allUris. setupPager then attaches listeners
 * and schedules the first full-size load. Loads run as PreviewLoadRunnable on a HandlerThread and
 * are tracked per page in pendingLoads, so leaving a page removes its queued work. Results return
 * through uiHandler and go into the view tagged with their uri.
 */
package com.sankuai.xmpp.imagepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.sankuai.xmpp.BaseFragment;
import com.sankuai.xmpp.EditPictureActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.CollectionUtils;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.ImageKeys;
import com.sankuai.xmpp.utils.ImageUtils;
import com.sankuai.xmpp.utils.MimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import roboguice.inject.InjectView;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;


public class ImagePreviewFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, PhotoViewAttacher.OnPhotoTapListener {
    @InjectView(R.id.chat_imgae_picker_view_pager)
    ViewPager viewPager;

    String title;

    /**
     * Posts to loadThread's looper; it is created in onCreate and must exist before setupPager
     * runs.
     */
    public Handler workHandler;
    @InjectView(R.id.chat_image_picker_select_button)
    private Button sendButton;

    @InjectView(R.id.pick_picture_check)
    private CompoundButton checkBox;

    private boolean allowEdit;

    @InjectView(R.id.edit_picture)
    private Button editPictureButton;


    @InjectView(R.id.image_title)
    private TextView titleText;

    @InjectView(R.id.image_selected_box)
    private TextView confirmView;

    @InjectView(R.id.selected_count)
    private TextView selectedCountView;

    private ArrayList<Uri> allUris;

    /**
     * Null or empty means only the selected images are paged.
     */
    private String bucketId = null;
    private ArrayList<Uri> selectedUris;


    /**
     * Index of the current page in the pager's list, and the key of its runnable in pendingLoads.
     */
    private int position = 0;
    private int imageCount;

    private boolean controlsVisible = true;

    boolean canMultiChoice = true;
    private boolean isOrigin; // 图片是原图
    /**
     * Snapshot of the selection at entry; it decides whether editing is allowed.
     */
    private ArrayList<Uri> originSelectUris = new ArrayList<>(); // 进来的时候已经被选择的列表

    private HandlerThread loadThread;

    private final int editRequestCode = 100;
    private final int cancelRequestCode = 101;

    /**
     * Set to 9 when the arguments carry no value; -1 only holds before onCreate.
     */
    private int maxSelectCount = -1;

    Bitmap currentBitmap;

    /**
     * Maps a page position to its load runnable. It is read on the UI thread and holds at most one
     * runnable per position.
     */
    private ConcurrentHashMap<Integer, Runnable> pendingLoads = new ConcurrentHashMap();

    /**
     * An existing runnable is returned for a known position, even if uri differs, so handler
     * callbacks can later be removed by that same reference.
     */
    public Runnable getLoadRunnable(int position, Uri uri) {
        if (pendingLoads.containsKey(position)) {
            return pendingLoads.get(position);
        }
        PreviewLoadRunnable loadRunnable = new PreviewLoadRunnable(this);
        loadRunnable.setUri(uri);
        pendingLoads.put(position, loadRunnable);
        return loadRunnable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == savedInstanceState) {
            this.bucketId = this.getArguments().getString("bucketId");
            this.selectedUris = this.getArguments().getParcelableArrayList("selectUris");
            this.position = this.getArguments().getInt("position", 0);
            this.title = this.getArguments().getString("title");
            this.canMultiChoice = this.getArguments().getBoolean("canMultiChoice", true);
            this.allUris = this.getArguments().getParcelableArrayList("totalUris");
            this.isOrigin = this.getArguments().getBoolean(ImageKeys.useOriginalImageKey, false);
            this.maxSelectCount = this.getArguments().getInt("maxSelectImageNum", 9);

            CollectionUtils.replaceContents(this.originSelectUris, this.selectedUris);
            // Editing is allowed only when exactly one image was selected at entry, the opening
            // page shows that image (or no full list exists), and it is not a GIF. For example,
            // originSelectUris=[a] with allUris=[x,a,y] gives true at position 1 and false at
            // position 0.
            this.allowEdit = CollectionUtils.sizeOf(this.originSelectUris) == 1 && (CollectionUtils.isEmpty(this.allUris) || this.allUris.get(this.position).equals(this.originSelectUris.get(0))) && (!"gif".equalsIgnoreCase(MimeUtils.getExtension(ImageUtils.resolveFilePath(getActivity(), this.originSelectUris.get(0)))));
        } else {
            this.bucketId = savedInstanceState.getString("bucketId");
            this.selectedUris = savedInstanceState.getParcelableArrayList("selectUris");
            this.position = savedInstanceState.getInt("position", 0);
            this.title = savedInstanceState.getString("title");
            this.canMultiChoice = savedInstanceState.getBoolean("canMultiChoice", true);
            // allUris is read from the arguments even on restore, not from the saved bundle.
            this.allUris = this.getArguments().getParcelableArrayList("totalUris");
            this.isOrigin = savedInstanceState.getBoolean(ImageKeys.useOriginalImageKey, false);
            this.originSelectUris = savedInstanceState.getParcelableArrayList("originSelectUris");
            this.allowEdit = savedInstanceState.getBoolean("allowedit", false);
            this.maxSelectCount = getArguments().getInt("maxSelectImageNum", 9);
        }
        // Each fragment instance gets one worker thread, which onDestroy quits.
        loadThread = new HandlerThread("loadOriginImage");
        loadThread.start();
        workHandler = new Handler(loadThread.getLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_view_pic_viewer, null);
    }

    private void updateTitle() {
        if (this.titleText != null) {
            if (!TextUtils.isEmpty(this.title)) {
                this.titleText.setText(this.title);
            } else {
                // With no title, position 2 of 10 images shows "3/10".
                this.titleText.setText(String.format("%d/%d", this.position + 1, this.imageCount));
            }
        }
    }

    private void updateButtons() {
        this.sendButton.setEnabled(true);
        // The edit button stays visible only while the selection is still the single original
        // image.
        if (this.allowEdit && CollectionUtils.sizeOf(this.selectedUris) == 1 && originSelectUris.get(0).equals(this.selectedUris.get(0))) {
            this.editPictureButton.setVisibility(View.VISIBLE);
        } else {
            this.editPictureButton.setVisibility(View.GONE);
        }

        if (CollectionUtils.isEmpty(this.selectedUris)) {
            this.selectedCountView.setVisibility(View.GONE);
        } else {
            this.selectedCountView.setVisibility(View.VISIBLE);
            this.selectedCountView.setText("" + this.selectedUris.size());
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no bucket the pages are the selected images; the copy keeps later changes to
        // selectedUris from shifting the pager.
        if (TextUtils.isEmpty(bucketId)) {
            this.imageCount = this.selectedUris.size();
            setupPager(new ArrayList<Uri>(this.selectedUris));
        } else {
            this.imageCount = this.allUris.size();
            setupPager(new ArrayList<Uri>(this.allUris));
        }
        this.updateTitle();
    }

    private void setupPager(ArrayList<Uri> selectedUris) {
        this.confirmView.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);
        this.editPictureButton.setOnClickListener(this);
        // An adapter that is already set is kept, so this runs only once per pager.
        if (this.viewPager.getAdapter() == null) {
            this.viewPager.setAdapter(new ImagePagerAdapter(this, selectedUris));
        }
        this.viewPager.setCurrentItem(this.position, false);
        this.viewPager.setOnPageChangeListener(this);

        // The box is set before its listener is attached, so this initial state does not reach
        // onCheckedChanged.
        this.checkBox.setChecked(this.selectedUris.contains(selectedUris.get(position)));
        this.checkBox.setOnCheckedChangeListener(this);
        workHandler.postDelayed(getLoadRunnable(this.position, selectedUris.get(position)), 300);
        this.updateButtons();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("bucketId", bucketId);
        outState.putParcelableArrayList("selectUris", selectedUris);
        outState.putParcelableArrayList("totalUris", allUris);
        outState.putInt("position", this.position);
        outState.putBoolean(ImageKeys.useOriginalImageKey, this.isOrigin);
        outState.putParcelableArrayList("originSelectUris", this.originSelectUris);
        outState.putBoolean("allowedit", this.allowEdit);
        outState.putInt("maxSelectImageNum", this.maxSelectCount);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageSelected(int position) {
        DxLog.logMessage("ImagePreviewFragment", "onPageSelected position : " + position);
        HashMap<Integer, Runnable> currentAction = new HashMap<Integer, Runnable>();
        // All queued loads except the new page's are removed from the handler, and the map is
        // rebuilt to hold only that entry.
        for (Map.Entry<Integer, Runnable> action : pendingLoads.entrySet()) {
            if (action.getKey() != position) {
                Runnable runnable = action.getValue();
                workHandler.removeCallbacks(runnable);
            } else {
                currentAction.put(action.getKey(), pendingLoads.get(position));
            }
        }
        pendingLoads.clear();
        pendingLoads.putAll(currentAction);


        Uri currentUri = ((ImagePagerAdapter) this.viewPager.getAdapter()).getUri(position);

        // The listener is detached while the box is synced to the new page; otherwise the sync
        // would add or remove the uri.
        this.checkBox.setOnCheckedChangeListener(null);
        this.checkBox.setChecked(this.selectedUris.contains(currentUri));
        this.checkBox.setOnCheckedChangeListener(this);

        // this.position still names the page being left, so its runnable is dropped here.
        Runnable previousLoad = pendingLoads.remove(this.position);
        if (previousLoad != null) {
            workHandler.removeCallbacks(previousLoad);
        }
        this.position = position;
        // No full-size bitmap load is scheduled for GIF pages.
        if (!"gif".equalsIgnoreCase(MimeUtils.getExtension(ImageUtils.resolveFilePath(getActivity(), currentUri)))) {
            // Because of the 500 ms delay, a page swiped past sooner is removed by the next
            // onPageSelected before it loads.
            workHandler.postDelayed(getLoadRunnable(position, currentUri), 500);
        }
        this.updateTitle();
        this.updateButtons();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.pick_picture_check:
                Uri uri = ((ImagePagerAdapter) this.viewPager.getAdapter()).getUri(this.position);
                // The uri is added only when checked and absent, and removed only when unchecked
                // and present.
                if (selectedUris.contains(uri)) {
                    if (!isChecked) {
                        selectedUris.remove(uri);
                    }
                } else {
                    if (isChecked) {
                        selectedUris.add(uri);
                    }
                }
                // With maxSelectCount 9, checking a tenth image makes the size 10.
                // setChecked(false) then re-enters this method with the listener still attached,
                // which removes the uri and updates the buttons; the remove below then finds
                // nothing left to remove.
                if (selectedUris.size() > maxSelectCount) {
                    this.sendButton.setEnabled(true);
                    this.sendButton.setText(R.string.release);
                    new AlertDialog.Builder(buttonView.getContext()).setMessage(String.format(getString(R.string.beyond_most_select_count_tips), maxSelectCount)).setPositiveButton(R.string.hint_i_see, null).show();
                    checkBox.setChecked(false);
                    selectedUris.remove(uri);
                    break;
                }


                this.updateButtons();
                break;
        }

    }

    @Override
    public void onPhotoTap(View view, float v, float v1) {
        // Each tap shows or hides both the top and bottom bars together.
        this.controlsVisible = !this.controlsVisible;
        if (this.controlsVisible) {
            this.getView().findViewById(R.id.chat_image_picker_top_bar).setVisibility(View.VISIBLE);
            this.getView().findViewById(R.id.chat_image_picker_bottom_bar).setVisibility(View.VISIBLE);
        } else {
            this.getView().findViewById(R.id.chat_image_picker_top_bar).setVisibility(View.GONE);
            this.getView().findViewById(R.id.chat_image_picker_bottom_bar).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_picture:
                startEditActivity(editRequestCode);

                break;
            case R.id.chat_image_picker_select_button:
                DxLog.logForObject(this,"===========" + ((Button) v).getText());
                // Sending with nothing selected sends the image on the current page.
                if (this.selectedUris.size() == 0) {
                    Uri uri = ((ImagePagerAdapter) this.viewPager.getAdapter()).getUri(this.position);
                    this.selectedUris.add(uri);
                }

                Intent result = this.buildResultIntent();
                ((ImagePreviewActivity) this.getActivity()).finishWithResult(result);
                break;
            case R.id.image_selected_box:
                finishWithResult();
                break;
        }
    }

    private void startEditActivity(int reqestCode) {
        Intent intent = new Intent(getActivity(), EditPictureActivity.class);
        // The button is visible only when exactly one image is selected, so index 0 is that image.
        intent.putExtra("picture_uri", this.selectedUris.get(0));
        intent.putExtra(ImageKeys.useOriginalImageKey, this.isOrigin);
        startActivityForResult(intent, reqestCode);
    }

    private Intent buildResultIntent() {
        Intent result = new Intent();
        // selectedUris must not be empty; both callers add a uri first. The first uri becomes the
        // data, and the whole list goes in EXTRA_STREAM.
        result.setDataAndType(this.selectedUris.get(0), "image/*");
        result.putExtra(ImageKeys.useOriginalImageKey, this.isOrigin);
        result.putParcelableArrayListExtra(Intent.EXTRA_STREAM, this.selectedUris);
        return result;
    }

    /**
     * The current selection is returned through cancelWithResult. The current page's runnable is
     * taken out of the map but left queued on the handler.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, this.selectedUris);
        intent.putExtra(ImageKeys.useOriginalImageKey, this.isOrigin);
        ((ImagePreviewActivity) this.getActivity()).cancelWithResult(intent);
        for (Map.Entry<Integer, Runnable> action : pendingLoads.entrySet()) {
            if (action.getKey() != position) {
                Runnable runnable = action.getValue();
                workHandler.removeCallbacks(runnable);
            }
        }
        pendingLoads.clear();
        currentBitmap = null;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (editRequestCode == requestCode || cancelRequestCode == requestCode) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                Uri uri = data.getParcelableExtra("picture_uri");
                if (uri != null) {
                    // The edited image replaces the whole selection, and the editor's "compressed"
                    // flag is passed on with the result.
                    this.selectedUris.clear();
                    this.selectedUris.add(uri);
                    Intent result = this.buildResultIntent();
                    result.putExtra("compressed", data.getBooleanExtra("compressed", false));
                    ((ImagePreviewActivity) this.getActivity()).finishWithResult(result);
                }
            } else if (Activity.RESULT_OK != requestCode && requestCode == cancelRequestCode) {
                ((ImagePreviewActivity) this.getActivity()).cancelWithResult(null);
            }


        }
    }

    /**
     * Decodes the image with 640 and 1000 passed to ImageUtils.loadSampledBitmap.
     */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        Bitmap result = null;
        if (result == null) {
            result = ImageUtils.loadSampledBitmap(context, uri, 640, 1000);
        }
        return result;
    }

    /**
     * Returns the larger bitmap-to-container ratio and, when the bitmap is narrower than the
     * container, divides it by the width ratio. For a 1080x1920 container and a 540x4000 bitmap:
     * scaleW 0.5, scaleH about 2.08, so 2.08 / 0.5 gives about 4.17. For a 2160x1920 bitmap the
     * result is 2, undivided. An unmeasured side counts as 1.
     */
    static float computeScale(View container, Bitmap bitmap) {
        float result = 1.0f;
        if (container != null && bitmap != null) {
            float w = container.getMeasuredWidth();
            float h = container.getMeasuredHeight();
            float ww = bitmap.getWidth();
            float wh = bitmap.getHeight();
            float scaleW = w != 0f ? (ww / w) : 1.0f;
            float scaleH = h != 0f ? (wh / h) : 1.0f;
            result = Math.max(scaleW, scaleH);
            if (ww < w) { //宽度完全显示时，需要限制放大倍数在正常合理的范围
                result /= scaleW;
            }
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadThread != null) {
            // Quitting the looper drops any runnables still queued.
            loadThread.quit();
            loadThread = null;
        }
    }

    /**
     * Built without a looper, it binds to the thread that constructs the fragment. Each message
     * carries a PreviewLoadResult.
     */
    public Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            DxLog.logMessage("ImagePreviewFragment", "handleMessage imageUri : " + ((PreviewLoadResult) msg.obj).uri);
            if (viewPager.getAdapter() == null || (ImagePagerAdapter) viewPager.getAdapter() == null) {
                return;
            }

            PreviewLoadResult result = (PreviewLoadResult) msg.obj;

            // Pager views are tagged with their uri. A drawee view is loaded through Fresco with
            // animations auto-playing; any other view is treated as a PhotoView and given the
            // bitmap.
            if (viewPager.findViewWithTag(result.uri) instanceof SimpleDraweeView) {
                SimpleDraweeView imageView = (SimpleDraweeView) viewPager.findViewWithTag(result.uri);
                if (imageView != null) {
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(result.uri).build();
                    PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request).setAutoPlayAnimations(true).setOldController(imageView.getController()).build();
                    imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                    imageView.setController(controller);
                }
            } else {
                PhotoView imageView = (PhotoView) viewPager.findViewWithTag(result.uri);
                if (imageView != null) {
                    currentBitmap = result.bitmap;
                    try {
                        float scale = computeScale(imageView, currentBitmap);
                        // Zoom limits are raised only when the computed scale passes 3, making the
                        // mid level half of the max.
                        if (scale > 3.0f) {
                            imageView.setMaxScale(scale);
                            imageView.setMidScale(scale / 2);
                        }
                        imageView.setImageBitmap(currentBitmap);
                    } catch (Exception e) {
                    }
                }
            }
        }
    };
}
