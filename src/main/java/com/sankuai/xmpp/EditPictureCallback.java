/*
 * Links the CropImageView to EditPictureActivity. It keeps the last bitmap given, supplies the
 * result image, and reacts to crop gestures by switching the activity's confirm label, undo
 * counter and back-key handler. bindView must be called before setBitmap, restoreOriginal,
 * applyCroppedImage or getCropState, which use the view directly; reset drops both references.
 */
package com.sankuai.xmpp;

import android.graphics.Bitmap;
import android.view.View;

import com.sankuai.xmpp.views.crop.CropImageView;
import com.sankuai.xmpp.views.crop.CropListener;
import com.sankuai.xmpp.views.crop.CropState;

class EditPictureCallback implements PictureEditor, CropListener {

    private CropImageView cropView;
    /**
     * The bitmap as last set, kept so restoreOriginal can put it back after crops.
     */
    private Bitmap pendingBitmap;
    final EditPictureActivity activity;

    EditPictureCallback(EditPictureActivity editPictureActivity) {
        activity = editPictureActivity;
    }

    @Override
    public void bindView(View view) {
        cropView = (CropImageView) view;
        cropView.setListener(this);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        pendingBitmap = bitmap;
        cropView.setImageBitmap(bitmap);
    }

    @Override
    public Bitmap getResultBitmap() {
        // Without a bound view the result is the kept bitmap, or null after reset.
        return cropView == null ? getFallbackBitmap() : cropView.getCroppedImage();
    }

    public Bitmap getFallbackBitmap() {
        return pendingBitmap != null ? pendingBitmap : (cropView == null ? null :
                activity.extractBitmap(cropView.getDrawable()));
    }

    @Override
    public void reset() {
        cropView = null;
        pendingBitmap = null;
    }

    @Override
    public boolean restoreOriginal() {
        boolean success;
        // Refused while the crop animation runs, and the false return tells the caller nothing was
        // restored.
        if (cropView.getState() != CropState.CROP_ANIMATION) {
            cropView.applyBitmap(pendingBitmap);
            success = true;
        } else {
            success = false;
        }

        return success;
    }

    void applyCroppedImage() {
        cropView.applyBitmap(cropView.getCroppedImage());
    }

    CropState getCropState() {
        return cropView.getState();
    }

    @Override
    public void onCropStart() {
        // do nothing
    }

    @Override
    public void onCropMove() {
        activity.confirmButton.setText(R.string.editpic_apply);
        // 当前状态为裁剪，为返回键添加逻辑
        activity.cropHandler = new CropModeBackHandler(activity);
        // The undo count grows only when the view reports a ready crop, not on every move event.
        if (cropView.isCropReady()) {
            ++activity.undoCount;
            // 显示Undo
            activity.undoText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCropEnd() {
        activity.confirmButton.setText(R.string.editpic_complete);

        // 将返回键设置为confirm模式
        activity.cropHandler = new ConfirmResultHandler(activity);
        activity.undoText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDrawStart() {
        if (cropView != null) {
            cropView.clearCrop();
        }
    }

    @Override
    public void onDrawEnd() {
        if (cropView != null) {
            cropView.reset();
        }
    }
}
