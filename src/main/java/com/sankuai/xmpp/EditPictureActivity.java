/*
 * Hosts an image editor that loads a picture from an intent URI and lets the user switch between a
 * drawing view and a cropping view before returning the result as a URI. onCreate decodes the
 * bitmap, then switchView builds the first (draw) view, and each tab click goes through setMode
 * back into switchView, carrying the current controller's result bitmap into a newly created view.
 * The mode field decides which controller getCurrentController returns. saveImage hands back
 * either the untouched source URI or a freshly written JPEG, depending on useOriginal and
 * undoCount.
 */
package com.sankuai.xmpp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.FileUtils;
import com.sankuai.xmpp.utils.ImageKeys;
import com.sankuai.xmpp.utils.ImageUtils;
import com.sankuai.xmpp.utils.ToastUtils;
import com.sankuai.xmpp.views.EditImageTab;
import com.sankuai.xmpp.views.ImageViewTouchAndDraw;
import com.sankuai.xmpp.views.crop.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import roboguice.inject.InjectView;

import unnamed.StreamUtils;
import unnamed.StoragePaths;

public class EditPictureActivity extends BaseActivity {
    //input argument
    private Uri pictureUri;
    /**
     * Decoded once in onCreate and recycled in onDestroy; switchView hands it to a controller
     * whenever that controller has no result bitmap yet.
     */
    private Bitmap sourceBitmap;
    /**
     * When true, the picture is decoded at full size and, if unedited, saveImage returns the
     * incoming URI instead of re-encoding it.
     */
    private boolean useOriginal;

    /**
     * Set by saveImage: false when the source URI is returned as is, true when a JPEG was written.
     */
    boolean compressed;

    private EditPictureHelper drawController;
    EditPictureCallback cropController;

    @InjectView(R.id.edit_picture_container)
    private FrameLayout container;
    @InjectView(R.id.edit_picture_draw_hint)
    private TextView hintView;
    @InjectView(R.id.edit_picture_tab_pencil)
    private EditImageTab drawTab;
    @InjectView(R.id.edit_picture_tab_cut)
    private EditImageTab cropTab;
    @InjectView(R.id.edit_picture_cancel)
    private TextView cancelText;
    @InjectView(R.id.edit_picture_undo)
    TextView undoText;
    @InjectView(R.id.edit_picture_enter)
    Button confirmButton;

    /**
     * The cancel text goes through drawHandler, while the confirm button goes through cropHandler;
     * updateTabs and the undo listener put a ConfirmResultHandler back into cropHandler if another
     * handler was stored there.
     */
    BackPressHandler drawHandler;
    BackPressHandler cropHandler;
    /**
     * saveImage treats zero as no edits; the undo listener decrements it each time restoreOriginal
     * succeeds.
     */
    int undoCount;

    private final int modeNone = -1;
    private final int modeDraw = 0;
    private final int modeCrop = 1;

    /**
     * Starts at modeNone so the first switchView call builds the draw view instead of toggling.
     */
    private int mode = modeNone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_picture);

        drawController = new EditPictureHelper(this);
        cropController = new EditPictureCallback(this);
        drawHandler = new ExitConfirmHandler(this);
        cropHandler = new ConfirmResultHandler(this);

        Intent intent = getIntent();
        pictureUri = intent.getParcelableExtra("picture_uri");
        useOriginal = intent.getBooleanExtra(ImageKeys.useOriginalImageKey, false);

        // Full decode at sample size 1 for originals, otherwise a sampled decode with the bounds
        // 640 and 10000.
        sourceBitmap = useOriginal ? ImageUtils.loadBitmapFromUri(this, pictureUri, null, 1) : ImageUtils.loadSampledBitmap(this, pictureUri,
                640,
                10000);

        // On a failed decode, only a toast is shown and no listeners or views are set up.
        if (sourceBitmap == null) {
            ToastUtils.showToast(getApplicationContext(), R.string.text_camera_load_photo_failed);
            // activity not finish
        } else {
            switchView();
            cropTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMode(modeCrop);
                }
            });
            drawTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMode(modeDraw);
                }
            });
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawHandler.handleBack();
                }
            });
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cropHandler.handleBack();
                }
            });
            undoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a successful restore resets the confirm text, hides undo and restores
                    // the confirm handler.
                    if (getCurrentController().restoreOriginal()) {
                        if (!(cropHandler instanceof ConfirmResultHandler)) {
                            cropHandler = new ConfirmResultHandler(EditPictureActivity.this);
                        }
                        undoCount--;
                        confirmButton.setText(R.string.ok);
                        undoText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //重新恢复作画能力
        if (getCurrentController() != null)
            getCurrentController().onDrawStart();
    }

    @Override
    protected void onPause() {
        if (getCurrentController() != null)
            getCurrentController().onDrawEnd();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back uses a fresh ExitConfirmHandler, so it acts like the cancel text.
        new ExitConfirmHandler(this).handleBack();
    }

    @Override
    protected void onDestroy() {
        // Guarding with isRecycled keeps recycle from being called twice on the same bitmap.
        if (sourceBitmap!=null&& !sourceBitmap.isRecycled())sourceBitmap.recycle();
        super.onDestroy();
    }

    private int getPadding() {
        // Converts 16 dp to pixels; at a density of 2.0 this gives 32 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
    }

    final Uri saveImage() {
        Uri result;
        //未作修改，不需要保存，直接用原始资源返回即可，否则会从bitmap去对象序列化
        if (useOriginal && undoCount == 0) {
            DxLog.logForObject(this, "send origin image:" + sourceBitmap.getWidth() + "x" + sourceBitmap.getHeight());
            compressed = false;
            result = pictureUri;
        } else {
            compressed = true;
            // With no edits the source bitmap is encoded directly, otherwise the current
            // controller's result is.
            Bitmap temp = undoCount == 0 ? sourceBitmap : getCurrentController().getResultBitmap();
            DxLog.logForObject(this, "send compressed image:" + temp.getWidth() + "x" + temp.getHeight());
            FileOutputStream f = null;
            try {
                // The timestamp in the name gives each save its own file in the images directory.
                File file = new File("" + StoragePaths.getDir("images") + "/image_" + System.currentTimeMillis() + ".jpg");
                FileUtils.createParentDirs(file.getPath());
                f = new FileOutputStream(file);

                // JPEG quality 100 keeps re-encoding loss as low as the format allows.
                temp.compress(Bitmap.CompressFormat.JPEG, 100, f);

                // Only a controller's result bitmap is recycled here; the source stays alive until
                // onDestroy.
                if (temp != sourceBitmap) {
                    temp.recycle();
                }
                result = Uri.fromFile(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A file that can't be opened yields a null URI for the caller to handle.
                result = null;
            } finally {
                StreamUtils.closeQuietly(f);
            }
        }
        return result;
    }

    /**
     * With only two editing modes, toggling in switchView is enough to reach any mode that differs
     * from the current one.
     */
    private void setMode(int newMode) {
        if (newMode != mode) {
            switchView();
        }
    }

    /**
     * Any mode other than draw, including modeNone, maps to the crop controller.
     */
    final PictureEditor getCurrentController() {
        return mode == modeDraw ? drawController : cropController;
    }

    private ImageViewTouchAndDraw createDrawView() {
        ImageViewTouchAndDraw view = new ImageViewTouchAndDraw(this, null);
        view.setScaleType(ImageView.ScaleType.MATRIX);
        return view;
    }

    private CropImageView createCropView() {
        CropImageView view = new CropImageView(this);
        // Passes false to setShowImage before the view is bound to the crop controller.
        view.setShowImage(false);
        return view;
    }

    private void switchView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        View targetView;
        Bitmap bitmap;

        int padding;
        if (mode == modeNone) {
            mode = modeDraw;
            targetView = createDrawView();
            padding = getPadding();
            bitmap = sourceBitmap;
        } else {
            // The old view is removed and the outgoing controller's result is taken before reset,
            // so the edit carries over into the next view.
            container.removeAllViews();
            PictureEditor controller = getCurrentController();
            bitmap = controller.getResultBitmap() == null ? sourceBitmap : controller.getResultBitmap();
            controller.reset();

            if (mode == modeDraw) {
                //CropImageView
                mode = modeCrop;
                targetView = createCropView();
                // Subtracting the crop view's edge padding lines the image up with the draw view;
                // with 32 px padding and a 12 px edge the margin becomes 20 px.
                padding = getPadding() - (int) ((CropImageView) targetView).getEdgePadding();
            } else {
                mode = modeDraw;
                targetView = createDrawView();
                padding = getPadding();
            }
        }

        layoutParams.setMargins(padding, padding, padding, padding);
        updateTabs();
        container.addView(targetView, layoutParams);
        // Binding must come before setBitmap so the controller already has its view when the
        // bitmap arrives.
        getCurrentController().bindView(targetView);
        getCurrentController().setBitmap(bitmap);
    }

    private void updateTabs() {
        switch (mode) {
            case modeDraw:
                cropTab.setTabSelected(false);
                cropTab.setIcon(R.drawable.tool_icon_shear);
                drawTab.setTabSelected(true);
                drawTab.setIcon(R.drawable.tool_icon_draw_selected);
                // The drawing hint shows only the first time draw mode is entered and is hidden on
                // later entries.
                if (firstTime) {
                    firstTime = false;
                    hintView.setVisibility(View.VISIBLE);
                } else {
                    hintView.setVisibility(View.GONE);
                }
                break;
            case modeCrop:
                cropTab.setTabSelected(true);
                cropTab.setIcon(R.drawable.tool_icon_shear_selected);
                drawTab.setTabSelected(false);
                drawTab.setIcon(R.drawable.tool_icon_draw);
                hintView.setVisibility(View.GONE);
                break;
        }
        // Each switch hides undo and resets the confirm text, since the new view starts with no
        // undoable step.
        undoText.setVisibility(View.INVISIBLE);

        confirmButton.setText(R.string.ok);
        if (!(cropHandler instanceof ConfirmResultHandler)) {
            cropHandler = new ConfirmResultHandler(this);
        }
    }


    /**
     * Cleared by updateTabs after the hint has been shown once.
     */
    private boolean firstTime = true;

    Bitmap extractBitmap(Drawable d) {
        // Returns the bitmap only for a BitmapDrawable; any other drawable type, or null, gives
        // null.
        return (d != null && d instanceof BitmapDrawable) ? ((BitmapDrawable) d).getBitmap() : null;
    }
}
