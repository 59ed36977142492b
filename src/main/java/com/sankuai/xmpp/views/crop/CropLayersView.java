/*
 * Stacks three layers in one FrameLayout (image, crop animator, crop overlay) and moves a small
 * CropState machine from the overlay's crop events. displayRect caches where the image is shown; a
 * new image, a reset or a real size change clears it, and updateDisplayRect recomputes it lazily
 * and pushes it to the overlay as its bitmap rect. Touch down enters CROPPING and may schedule
 * resetRunnable one second later; touch up cancels that and starts the animator in CROP_ANIMATION.
 * getCroppedImage cuts the result from the current bitmap using CropEdge's static positions,
 * clamped to the bitmap size.
 */
package com.sankuai.xmpp.views.crop;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.DxLog;

import unnamed.CropEdge;
import unnamed.RectUtils;

class CropLayersView extends FrameLayout implements CropStateListener {
    /**
     * Every use hands out a copy, so no receiver ever holds this shared instance.
     */
    private static final Rect EMPTY_RECT = new Rect();

    /**
     * Null or empty means not yet known; updateDisplayRect recomputes only in that case.
     */
    Rect displayRect;
    CropListener cropListener;
    ImageLayer imageLayer;
    CropAnimator cropAnimator;
    CropOverlayLayer overlayLayer;
    private int minimumWidth = 0;

    /**
     * Crop options must be set before initViews, because CropOverlayLayer.initOverlay copies them
     * into the overlay view.
     */
    int cropMode = 1;
    boolean fixAspectRatio = false;
    int aspectRatioX = 1;
    int aspectRatioY = 1;
    private int bitmapResId = 0;

    /**
     * Bound to the main looper, so resetRunnable runs on the UI thread whichever thread posts it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    CropState state = CropState.IDEL;
    /**
     * When false, a touch down never schedules resetRunnable.
     */
    boolean animate = true;

    public CropLayersView(Context context, AttributeSet attrs, CropBoundsView boundsView) {
        super(context, attrs);

        // Attributes are read by index, each with a default; recycling in finally releases the
        // TypedArray even if a read throws.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CropImageView, 0, 0);
        try {
            cropMode = ta.getInteger(0, 1);
            fixAspectRatio = ta.getBoolean(1, false);
            aspectRatioX = ta.getInteger(2, 1);
            aspectRatioY = ta.getInteger(3, 1);
            bitmapResId = ta.getResourceId(4, 0);
        } finally {
            ta.recycle();
        }

        // Runs after the attributes are read because initViews consumes bitmapResId and the crop
        // options.
        initViews(context, boundsView);
    }

    /**
     * Keeps the field defaults: mode 1, free aspect ratio 1:1 and no initial bitmap.
     */
    public CropLayersView(Context context, CropBoundsView boundsView) {
        super(context);
        initViews(context, boundsView);
    }

    /**
     * Returns true only when this call found a non-empty rect where none was cached; with a cached
     * rect it does nothing and returns false.
     */
    final boolean updateDisplayRect() {
        boolean changed = false;
        if (RectUtils.isNullOrEmpty(displayRect)) {
            final Rect drawable = imageLayer.getDisplayRect(true);

            // Copies the layer's rect so later changes to it don't alter the cache.
            this.displayRect = RectUtils.isNullOrEmpty(drawable) ? null : new Rect(drawable);

            if (!RectUtils.isNullOrEmpty(displayRect)) {
                DxLog.logForObject(this, "initDisplayRect:" + displayRect.toString());
                DxLog.logForObject(this, "containerRect:" + new Rect(0, 0, this.getWidth(), this.getHeight()).toString());
                changed = true;
            }

            // With a usable rect, the overlay drops its edge rect, takes the new bitmap rect and
            // rebuilds its crop window; otherwise it gets an empty bitmap rect.
            Rect validRect = RectUtils.isNullOrEmpty(displayRect) ? new Rect(EMPTY_RECT) : new Rect(displayRect);
            if (!RectUtils.isNullOrEmpty(validRect)) {
                overlayLayer.getOverlayView().setEdgeDrawRect(null);
                overlayLayer.getOverlayView().setBitmapRect(validRect);
                overlayLayer.getOverlayView().refreshCropWindow();
            } else {
                overlayLayer.getOverlayView().setBitmapRect(new Rect(EMPTY_RECT));
            }
        }

        return changed;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        DxLog.logForObject(this, "onSizeChanged:"  + w + "x" + h + "  " + oldw + "x" + oldh);
        if (imageLayer.getImageView() != null) {
            // Clears the cache only when a rect exists and the size really changed to a positive
            // one, so the updateDisplayRect call below computes it afresh.
            if ((displayRect != null) && (w > 0) && (h > 0) && ((w != oldw) || (h != oldh))) {
                displayRect = null;
            }

            updateDisplayRect();
        }
    }

    public void setImage(final Bitmap bitmap) {
        // Clears the cache so the next update measures the new bitmap; unlike resetWithBitmap, it
        // leaves the state unchanged.
        displayRect = null;
        imageLayer.setBitmap(bitmap);
        overlayLayer.getOverlayView().refreshCropWindow();
    }

    public void setImageAndReset(final Bitmap bitmap) {
        this.resetWithBitmap(bitmap, true);
    }

    public void resetWithBitmap(final Bitmap bitmap, boolean animated) {
        DxLog.logForObject(this, "reset");

        // Goes back to IDEL and forgets the display rect, so the next layout rebuilds the crop
        // window from scratch.
        state = CropState.IDEL;
        displayRect = null;

        imageLayer.replaceBitmap(bitmap);
        overlayLayer.getOverlayView().setBitmapRect(new Rect(EMPTY_RECT));

        cropAnimator.reset();
        // The end callback fires only for an animated reset with a listener set.
        if (animated && (cropListener != null)) {
            cropListener.onCropEnd();
        }
    }

    public void setCropListener(CropListener cropListener) {
        this.cropListener = cropListener;
    }

    public boolean hasCropChanged() {
        // False until a display rect is known; afterwards true when the overlay's crop window
        // differs from it.
        return (displayRect != null) && !displayRect.equals(overlayLayer.getOverlayView().getCropWindowRect());
    }

    public Bitmap getCroppedImage() {
        final Bitmap image = imageLayer.getBitmap();
        if (image == null) {
            return null;
        }

        // Crop position and size come from CropEdge's static state, truncated to int.
        int left = (int) CropEdge.LEFT.getPosition();
        int top = (int) CropEdge.TOP.getPosition();
        int width = (int) CropEdge.getCropWidth();
        int height = (int) CropEdge.getCropHeight();
        // Clamping keeps the crop inside the bitmap: a 100-pixel-wide image with left 80 and width
        // 40 yields width 20.
        if (left + width > image.getWidth()) {
            width = image.getWidth() - left;
        }

        if (top + height > image.getHeight()) {
            height = image.getHeight() - top;
        }

        // Returns null when clamping leaves no area.
        if (width > 0 && height > 0) {
            return Bitmap.createBitmap(image, left, top, width, height);
        }

        return null;
    }

    public Drawable getImageDrawable() {
        return imageLayer.getDrawable();
    }

    public void setGuidelines(final int guidelines) {
        overlayLayer.getOverlayView().setGuidelines(guidelines);
    }

    public void setOverlayMode(int mode) {
        overlayLayer.setMode(mode);
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public void setShowImage(final boolean showImage) {
        imageLayer.setImageShown(showImage);
    }

    /**
     * Padding of the bounds view, or 0 when there is none.
     */
    public float getPadding() {
        return overlayLayer.getPadding();
    }

    public CropState getState() {
        return state;
    }

    public void prepare() {}

    public void release() {}

    /**
     * Adds three full-size containers in turn; later children of a FrameLayout draw on top, so the
     * overlay sits over the animator, which sits over the image.
     */
    private void initViews(Context context, final CropBoundsView boundsView) {
        FrameLayout container;

        container = new FrameLayout(context);
        this.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageLayer = new ImageLayer(this, context, container);
        imageLayer.init();

        // Loads the bitmap only when the XML named one; decode failures leave the image empty.
        if (bitmapResId != 0) {
            final Resources res = context.getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(res, bitmapResId);
            if (bitmap != null) {
                imageLayer.setBitmap(bitmap);
            }
        }

        container = new FrameLayout(context);
        this.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cropAnimator = new CropAnimator(this, context, container);
        cropAnimator.init();

        container = new FrameLayout(context);
        this.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlayLayer = new CropOverlayLayer(this, context, container, boundsView);
        overlayLayer.initOverlay();
    }

    /**
     * Depends only on the state; the event is not examined.
     */
    boolean isAnimating(MotionEvent event) {
        return state == CropState.CROP_ANIMATION;
    }

    @Override
    public void onCropStateChanged(final CropEvent event) {
        // MATRIX_CHANGED is left out of the log, as it can arrive on every frame.
        if (event != CropEvent.MATRIX_CHANGED) {
            DxLog.logForObject(this, "onCropStateChanged:" + event);
        }
        switch (event) {
            case TOUCH_DOWN:
                state = CropState.CROPPING;
                // Dropping the paint stops GuideOverlayDrawer.drawShade from shading while the
                // user crops.
                if (overlayLayer.getPaint() != null) {
                    overlayLayer.setPaint(null);
                    overlayLayer.getOverlayView().invalidate();
                }

                if (animate) {
                    // Schedules resetRunnable one second after touch down; TOUCH_UP cancels it if
                    // the touch ends first.
                    runDelayed(resetRunnable, 1000);
                }
                break;
            case TOUCH_DOWN_IGNORE:
                // An ignored touch stops the animator and hides the image layer.
                cropAnimator.cancel();
                imageLayer.setImageVisible(false);

                if (cropAnimator.isRunning()) {
                    overlayLayer.setPaint(null);
                    overlayLayer.getOverlayView().invalidate();
                }
                break;
            case TOUCH_UP:
                // Cancelling before starting the animator keeps a pending reset from running
                // during the animation.
                state = CropState.CROP_ANIMATION;
                cancelDelayed(resetRunnable);
                cropAnimator.start();
                break;
            case MATRIX_CHANGED:
                // The image layer shows again only when the animator allows it; every matrix
                // change also reports a crop start.
                if (cropAnimator.shouldShowImage()) {
                    imageLayer.setImageVisible(true);
                }

                if (cropListener != null) {
                    cropListener.onCropStart();
                }
                break;
        }
    }

    /**
     * Posting through the one handler lets cancelDelayed remove the same runnable later.
     */
    private void runDelayed(Runnable runnable, long delay) {
        if ((delay <= 0) && (Looper.getMainLooper() == Looper.getMainLooper())) {
            runnable.run();
        } else {
            handler.postDelayed(runnable, delay);
        }
    }

    private void cancelDelayed(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    private void hideView(View view) {
        if (view.getVisibility() != GONE) {
            view.setVisibility(GONE);
        }
    }

    private void hideImage(ImageView imageView) {
        if (imageView.getVisibility() != GONE) {
            imageView.setVisibility(GONE);
        }
    }

    private void removeImage(ViewGroup container, ImageView imageView) {
        imageView.setImageBitmap(null);
        container.removeView(imageView);
    }

    private Rect getBitmapBounds(CropLayer imageLayer) {
        return new Rect(0, 0, imageLayer.getContainer().getWidth(), imageLayer.getContainer().getHeight());
    }

    /**
     * Logs the bitmap size, or null.
     */
    final void logBitmap(final Bitmap bitmap) {
        if (bitmap == null) {
            DxLog.logForObject(this, "bitmap:null");
        } else {
            DxLog.logForObject(this, "bitmap:" + bitmap.getWidth() + "x" + bitmap.getHeight());
        }
    }

    // Clears the image, then crops the bitmap off the main thread while still cropping
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears the image view, then crops on a worker thread.
            imageLayer.imageView.setImageBitmap(null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // State is checked before and after reading the bitmap, so the crop is dropped
                    // once the touch has ended and the state is no longer CROPPING.
                    if (state != CropState.CROPPING) {
                        return;
                    }
                    final Bitmap bitmap = imageLayer.getBitmap();
                    if (state != CropState.CROPPING) {
                        return;
                    }
                    imageLayer.applyBitmap(imageLayer.cropBitmap(bitmap));
                    cropAnimator.animateTo(imageLayer.cropBitmap(bitmap));
                }
            }).start();
        }
    };

    /**
     * Skips null and already-recycled bitmaps, so callers can call this without checking.
     */
    final void recycleBitmap(final Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }
}
