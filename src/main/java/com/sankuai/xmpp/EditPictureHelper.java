/*
 * Drives a drawable ImageViewTouchAndDraw for EditPictureActivity. bindView must run first,
 * because setBitmap, restoreOriginal and the stroke-width logic all dereference the bound view.
 * setBitmap shows the source image, sizes the pen from the image's shape and registers this helper
 * as the view's listener, so every onAction bumps the activity's undo counter and reveals its undo
 * text. getResultBitmap flattens what the view draws into a new bitmap. reset drops both the view
 * and the source, after which the null-checked paths return null.
 */
package com.sankuai.xmpp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.sankuai.xmpp.views.ActionListener;
import com.sankuai.xmpp.views.DrawMode;
import com.sankuai.xmpp.views.ImageViewTouchAndDraw;

class EditPictureHelper implements PictureEditor, ActionListener {

    final EditPictureActivity activity;
    private ImageViewTouchAndDraw imageView;
    private Bitmap bitmap;

    EditPictureHelper(EditPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void bindView(View view) {
        imageView = (ImageViewTouchAndDraw) view;
        imageView.setDisplayType(ImageViewTouchAndDraw.DisplayType.FIT_TO_SCREEN);
        imageView.setDrawMode(DrawMode.DRAW);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        updateStrokeWidth(bitmap);
        // This registration is what routes the view's onAction callbacks into the activity's undo
        // state.
        imageView.setOnDrawStartListener(this);
    }

    @Override
    public void onDrawStart() {
    }

    @Override
    public void onDrawEnd() {
    }

    @Override
    public Bitmap getResultBitmap() {
        Bitmap result;
        // After reset both fields are null, so this branch returns null through getSourceBitmap.
        if (imageView == null) {
            result = getSourceBitmap();
        } else {
            // The result takes the overlay bitmap's size, not the source's. RGB_565 has no alpha
            // channel, so the output is opaque at two bytes per pixel.
            result = Bitmap.createBitmap(imageView.getOverlayBitmap().getWidth(), imageView.getOverlayBitmap().getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(result);
            imageView.drawToCanvas(canvas);
        }
        return result;
    }

    public Bitmap getSourceBitmap() {
        // Prefers the bitmap passed to setBitmap, otherwise extracts one from the view's current
        // drawable. Returns null when neither exists.
        return bitmap != null ? bitmap : imageView == null ? null : activity.extractBitmap(imageView.getDrawable());
    }

    @Override
    public void reset() {
        imageView = null;
        bitmap = null;
    }

    @Override
    public boolean restoreOriginal() {
        // Throws NullPointerException if bindView has not run or reset has cleared the view.
        imageView.setImageBitmap(bitmap);
        return true;
    }

    // picks the stroke width from how the image's aspect ratio compares to the screen's
    private void updateStrokeWidth(Bitmap bitmap) {
        Paint paint = imageView.getPaint();
        // Both ratios are width over height. The multiplication by 1.0 forces floating-point
        // division.
        float bitmapRatio = (float) (bitmap.getWidth() * 1.0 / bitmap.getHeight());
        float screenRatio = (float) (activity.getWindowManager().getDefaultDisplay().getWidth() * 1.0 / activity.getWindowManager().getDefaultDisplay().getHeight());
        // Tall images are tested first. With a 1080x1920 screen (ratio 0.5625), a 1000x8000 bitmap
        // (0.125 × 4 = 0.5 < 0.5625) gets the mid width. A 1000x4000 bitmap fails that test (1.0),
        // but 0.25 × 2 = 0.5 passes the next, so it gets the small width. The two divisions mirror
        // this for very wide images.
        if (bitmapRatio * 4 < screenRatio) {
            paint.setStrokeWidth(activity.getResources().getDimensionPixelSize(R.dimen.edit_picture_stroke_width_mid));
        } else if (bitmapRatio * 2 < screenRatio) {
            paint.setStrokeWidth(activity.getResources().getDimensionPixelSize(R.dimen.edit_picture_stroke_width_small));
        } else if (bitmapRatio / 8 > screenRatio) {
            paint.setStrokeWidth(activity.getResources().getDimensionPixelSize(R.dimen.edit_picture_stroke_width_mid));
        } else if (bitmapRatio / 4 > screenRatio) {
            paint.setStrokeWidth(activity.getResources().getDimensionPixelSize(R.dimen.edit_picture_stroke_width_small));
        } else {
            paint.setStrokeWidth(activity.getResources().getDimensionPixelSize(R.dimen.edit_picture_stroke_width_default));
        }
    }

    @Override
    public void onAction() {
        // Each completed action counts as one undoable step. The counter lives on the activity,
        // not on this helper.
        activity.undoCount++;
        activity.undoText.setVisibility(View.VISIBLE);
    }
}
