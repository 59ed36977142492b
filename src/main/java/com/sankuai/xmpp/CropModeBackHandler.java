/*
 * Handles the back key while a crop is in progress. Unless the crop animation is running, back
 * applies the crop instead of leaving, and the handler is replaced by ConfirmResultHandler so the
 * next back press confirms.
 */
package com.sankuai.xmpp;

import com.sankuai.xmpp.views.crop.CropState;

class CropModeBackHandler implements BackPressHandler {
    final EditPictureActivity activity;

    CropModeBackHandler(EditPictureActivity editPictureActivity) {
        this.activity = editPictureActivity;
    }

    @Override
    public void handleBack() {
        if (activity.cropController.getCropState() != CropState.CROP_ANIMATION) {
            activity.cropController.applyCroppedImage();
            activity.confirmButton.setText(R.string.editpic_complete);

            // 将返回键设置为confirm模式
            activity.cropHandler = new ConfirmResultHandler(activity);
        }
    }
}
