/*
 * Stacks a CropLayersView, inset on each side by its own padding, beneath a full-size
 * CropBoundsView. init builds both children and hands the bounds view to the layers view. Each
 * public method forwards to the layers view. While the layers view reports that an event belongs
 * to an animation, this frame intercepts and consumes the event, so neither child receives it.
 */
package com.sankuai.xmpp.views.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CropImageView extends FrameLayout {
    private CropLayersView cropView;
    private CropBoundsView imageView;

    public CropImageView(Context context) {
        super(context);
        init(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        imageView = new CropBoundsView(context);
        if(attrs==null){
            cropView = new CropLayersView(context, imageView);
        }else{
            cropView = new CropLayersView(context, attrs, imageView);
        }
        int padding = (int) cropView.getPadding();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(padding, padding, padding, padding);
        addView(cropView, params);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Added without params, so FrameLayout's default match-parent params apply; added last, so
        // it is drawn above the layers view.
        addView(imageView);
    }

    public void setImageBitmap(Bitmap bitmap) {
        cropView.setImage(bitmap);
    }

    public void applyBitmap(Bitmap bitmap) {
        cropView.setImageAndReset(bitmap);
    }

    public void setListener(CropListener listener) {
        cropView.setCropListener(listener);
    }

    public void setGuidelines(int guidelines) {
        cropView.setGuidelines(guidelines);
    }

    public void setDrawStyle(int style) {
        cropView.setOverlayMode(style);
        // Margins are read again after the mode change so they match the padding the layers view
        // now reports.
        updateMargins();
    }

    public void setAnimate(boolean flag) {
        cropView.setAnimate(flag);
    }

    public void setShowImage(boolean flag) {
        cropView.setShowImage(flag);
    }

    private void updateMargins() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)cropView.getLayoutParams();
        int padding = (int)cropView.getPadding();
        layoutParams.setMargins(padding, padding, padding, padding);
        cropView.setLayoutParams(layoutParams);
    }

    public boolean isCropReady() {
        // Ready means the layers view reports that the crop has changed.
        return cropView.hasCropChanged();
    }

    public Bitmap getCroppedImage() {
        return cropView.getCroppedImage();
    }

    public Drawable getDrawable() {
        return cropView.getImageDrawable();
    }

    public void reset() {
        cropView.prepare();
    }

    public void clearCrop() {
        cropView.release();
    }

    public float getEdgePadding() {
        return cropView.getPadding();
    }

    public CropState getState() {
        return cropView.getState();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true here takes the rest of the gesture away from the children while the
        // layers view is animating.
        if(cropView.isAnimating(ev)){
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming the event keeps it from going up to the parent during the animation.
        if(cropView.isAnimating(event)){
            return true;
        }
        return super.onTouchEvent(event);
    }
}
