/*
 * Draws a crop window over an image and lets the user drag its handles. The window is stored in
 * the static CropEdge positions, shared by every instance. updateCropWindow fits it to bitmapRect
 * on each size change, and again when an option changes after that first fit. Touches pass through
 * handleTouch: down picks a handle, move shifts it and up releases it, and each step updates state
 * and tells the state listener. Nothing is drawn until setDrawer installs a custom drawer that is
 * active, and each part goes to that drawer before falling back to the built-in
 * SimpleOverlayDrawer.
 */
package com.sankuai.xmpp.views.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import unnamed.CropDimens;
import unnamed.CropEdge;
import unnamed.CropHandle;
import unnamed.CropMath;
import unnamed.CropPaints;
import unnamed.RectUtils;

public class CropOverlayView extends View {


    private static final float defaultPadding = CropPaints.getDefaultPadding();
    /**
     * Half the default padding; init converts it as a dp value into padding.
     */
    private static final float defaultHandleSize = defaultPadding / 2 + 0.0f;
    private static final float defaultCornerSize = CropPaints.getDefaultCornerSize();
    private final float minAspectRatio = 0;

    /**
     * The last touch phase, returned by getState.
     */
    private CropEvent state;
    private boolean touchEnabled;
    /**
     * True only after a down event selected something; while it is false, moves and releases are
     * ignored.
     */
    private boolean touchInside;
    float padding, margin;
    float handleSize;

    /**
     * The image area the window is fitted to; while it is null or empty, invalidate does nothing
     * and updateCropWindow only marks the view initialized.
     */
    private Rect bitmapRect;

    private boolean initialized;
    Paint linePaint;
    Paint edgePaint;
    private float touchThreshold;
    private float touchSlop;
    Paint framePaint;
    private CropHandle activeHandle;
    Paint cornerPaint;
    Paint shadePaint;
    private CropStateListener stateListener;
    private OverlayDrawer drawer;
    private Pair<Float, Float> touchOffset;
    Paint guidePaint;
    Paint handlePaint;
    private int centerTouchMode;
    private float insetRatio;
    private int aspectRatioX;
    private int aspectRatioY;
    /**
     * Width over height, for example X 4 and Y 3 give 1.333. updateCropWindow may overwrite it
     * after a 100-pixel clamp, so it can differ from aspectRatioX / aspectRatioY.
     */
    private float aspectRatio;
    private boolean fixedAspectRatio;
    private int guidelines;
    /**
     * Null until setDrawer runs; onDraw draws nothing while it is null or inactive.
     */
    private OverlayDrawer customDrawer;
    /**
     * When not empty, it replaces the CropEdge rect for the frame, the handles and the shade.
     */
    private Rect edgeDrawRect;
    /**
     * True sends the whole image rect to drawFill instead of shading four strips around the
     * window.
     */
    private boolean cover;

    // Constructors
    // ------------------------------------------------------------------------------------------------------------

    public CropOverlayView(Context context) {
        super(context);
        this.aspectRatioX = 1;
        this.aspectRatioY = 1;
        this.aspectRatio = (float) this.aspectRatioX / this.aspectRatioY;
        this.guidelines = 1;
        this.initialized = false;
        this.insetRatio = 0.0f;
        this.centerTouchMode = 1;
        this.state = CropEvent.IDEL;
        this.touchEnabled = true;
        init(context);
    }


    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.fixedAspectRatio = false;
        this.aspectRatioX = 1;
        this.aspectRatioY = 1;
        this.aspectRatio = (float) this.aspectRatioX / this.aspectRatioY;
        this.guidelines = 1;
        this.initialized = false;
        this.insetRatio = 0.0f;
        this.centerTouchMode = 1;
        this.state = CropEvent.IDEL;
        this.touchEnabled = true;
        init(context);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Recomputes the window on every resize; the first call also marks the view initialized,
        // so later option setters recompute too.
        updateCropWindow(this.bitmapRect);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null == customDrawer || !customDrawer.isActive()) {
            return;
        }
        // The shade is drawn first so the frame and handles stay on top of it.
        drawOuterShade(canvas, RectUtils.toRectF(bitmapRect));
        drawFrame(canvas);
        drawHandles(canvas);

        // Guidelines are drawn always for 2, only while a handle is held for 1, and never for 0;
        // none appear when either side is under 60 pixels.
        if (isLargeEnough()) {
            if (this.guidelines == 2) {
                drawGuidelines(canvas);
            }
            else if (this.guidelines == 1) {
                if (this.activeHandle != null) {
                    drawGuidelines(canvas);
                }
            }
            else if (this.guidelines == 0) {

            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch disabled the event is not consumed and stays free for other views.
        if (!touchEnabled) {
            return false;
        }
        return handleTouch(event, event.getX(), event.getY());
    }


    /**
     * Checks if the given point lies inside the cropping window
     */
    private boolean isInsideCropWindow(float x, float y)
    {
        // The hit test reads CropEdge's static positions, not fields of this view.
        return CropEdge.isTouchInsideCrop(getContext(), x, y);
    }

    public void setBitmapRect(Rect rect)
    {
        this.bitmapRect = rect;
    }

    public Rect getBitmapRect()
    {
        return this.bitmapRect;
    }

    public Rect getCropWindowRect()
    {
        // Converts CropEdge's float rect into an integer Rect.
        return RectUtils.toRect(CropEdge.getCropRect());
    }

    public void refreshCropWindow()
    {
        // Ignored until the first updateCropWindow has run.
        if (initialized) {
            updateCropWindow(this.bitmapRect);
        }
    }

    @Override
    public void invalidate()
    {
        // Redraws are suppressed until a non-empty bitmapRect is set, so setBitmapRect has to come
        // before any visible drawing.
        if (!RectUtils.isNullOrEmpty(this.bitmapRect))
            super.invalidate();
    }

    public void setGuidelines(int guidelines)
    {
        if ((guidelines < 0) || (guidelines > 2)) {
            throw new IllegalArgumentException(
                    "Guideline value must be set between 0 and 2. See documentation.");
        }
        this.guidelines = guidelines;
        // Before initialization the value is only stored, and the first onSizeChanged applies it.
        if (this.initialized) {
            updateCropWindow(this.bitmapRect);
            invalidate();
        }
    }


    public void setFixedAspectRatio(boolean fixAspectRatio)
    {
        this.fixedAspectRatio = fixAspectRatio;
        if (this.initialized) {
            updateCropWindow(this.bitmapRect);
            invalidate();
        }
    }

    public void setAspectRatioX(int aspectRatioX)
    {
        if (aspectRatioX <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioX = aspectRatioX;
        // The ratio uses the current Y, so X 16 against Y 9 gives about 1.78.
        this.aspectRatio = (float) this.aspectRatioX / this.aspectRatioY;
        if (this.initialized) {
            updateCropWindow(this.bitmapRect);
            invalidate();
        }
    }

    public void setAspectRatioY(int aspectRatioY)
    {
        if (aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioY = aspectRatioY;
        this.aspectRatio = (float) this.aspectRatioX / this.aspectRatioY;
        if (this.initialized) {
            updateCropWindow(this.bitmapRect);
            invalidate();
        }
    }


    /**
     * Unlike the single setters, this neither recomputes nor redraws the window. If an aspect
     * argument throws, guidelines and fixedAspectRatio have already been stored.
     */
    public void setCropOptions(int guidelines, boolean fixAspectRatio, int aspectRatioX, int aspectRatioY)
    {
        if ((guidelines < 0) || (guidelines > 2)) {
            throw new IllegalArgumentException(
                    "Guideline value must be set between 0 and 2. See documentation.");
        }
        this.guidelines = guidelines;
        this.fixedAspectRatio = fixAspectRatio;
        if (aspectRatioX <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioX = aspectRatioX;
        this.aspectRatio = (float) this.aspectRatioX / this.aspectRatioY;
        if (aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioY = aspectRatioY;
        this.aspectRatio = (float) this.aspectRatioX / this.aspectRatioY;
    }

    public void setOnCropStateChangedListener(CropStateListener listener)
    {
        this.stateListener = listener;
    }

    public CropEvent getState()
    {
        return this.state;
    }

    public void setEdgeDrawRect(Rect rect)
    {
        this.edgeDrawRect = rect;
    }

    public Rect getDrawEdgeRect()
    {
        return this.edgeDrawRect;
    }

    public void setCropWindow(Rect rect)
    {
        // A null or empty rect leaves the window as it is.
        if (!RectUtils.isNullOrEmpty(rect)) {
            CropEdge.LEFT.setPosition(rect.left);
            CropEdge.TOP.setPosition(rect.top);
            CropEdge.RIGHT.setPosition(rect.right);
            CropEdge.BOTTOM.setPosition(rect.bottom);
        }
    }

    public void setCover(boolean cover)
    {
        this.cover = cover;
    }

    public void setColors(int frameColor, int guideColor) {
        framePaint.setColor(frameColor);
        // The shade uses the frame colour.
        shadePaint.setColor(frameColor);
        guidePaint.setColor(guideColor);
    }

    public void setDrawer(OverlayDrawer drawer) {
        // Passing null installs a SimpleOverlayDrawer as the custom drawer.
        if (drawer == null) {
            this.customDrawer = createDefaultDrawer();
        } else {
            customDrawer = drawer;
        }
    }

    public void setTouchEventEnable(boolean enable)
    {
        this.touchEnabled = enable;
    }


    /**
     * The action comes from event and the position from x and y. Returns false and does nothing
     * while the view is disabled, and returns true only for a step that selected, moved or
     * released something.
     */
    public boolean handleTouch(MotionEvent event, float x, float y)
    {
        boolean result = false;
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A down outside the window clears touchInside and returns false, leaving the
                    // gesture to other views.
                    if (this.isInsideCropWindow(x, y)) {
                        this.touchInside = true;
                    }
                    else {
                        this.touchInside = false;
                        break;
                    }
                    boolean isSelected = this.selectHandle(x, y);
                    // touchInside follows the selection, so a press inside the window that misses
                    // every handle also blocks later moves and releases.
                    this.touchInside = isSelected;
                    if (isSelected) {
                        this.state = CropEvent.TOUCH_DOWN;
                        if (this.stateListener != null) {
                            this.stateListener.onCropStateChanged(CropEvent.TOUCH_DOWN);
                        }
                        result = true;
                    }
                    else {
                        if (this.stateListener != null) {
                            // TOUCH_DOWN_IGNORE is only reported to the listener; state keeps its
                            // previous value.
                            this.stateListener.onCropStateChanged(CropEvent.TOUCH_DOWN_IGNORE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:

                    if (this.touchInside && this.moveHandle(x, y)) {
                        // Stops the parent from intercepting while a handle is dragged; up or
                        // cancel lifts this again.
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                        this.state = CropEvent.MATRIX_CHANGED;
                        if (this.stateListener != null) {
                            this.stateListener.onCropStateChanged(CropEvent.MATRIX_CHANGED);
                        }
                        result = true;
                    }
                    break;
                // Cancel is handled exactly like up.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:

                    if (this.touchInside && this.releaseHandle()) {
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                        this.state = CropEvent.TOUCH_UP;
                        if (this.stateListener != null) {
                            this.stateListener.onCropStateChanged(CropEvent.TOUCH_UP);
                        }
                        result = true;
                    }
                default:
                    break;
            }
        }
        return result;
    }

    private void init(Context context) {
        final float dpi;

        // Get the Display Metrics from the resources.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // touchSlop is the radius for picking a handle. touchThreshold, 6 dp, is passed to each
        // handle move; at density 2 that is 12 pixels.
        this.touchSlop = CropDimens.getTouchRadius(context);
        dpi = 6.0f;

        // Set the touch threshold
        this.touchThreshold = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dpi,
                metrics);

        // Create the paints
        this.edgePaint = CropPaints.newFramePaint(context);
        this.framePaint = CropPaints.newFramePaint(context);
        this.cornerPaint = CropPaints.newShadePaint();
        this.shadePaint = CropPaints.newShadePaint();
        this.handlePaint = CropPaints.newHandlePaint(context);
        this.linePaint = CropPaints.newGuidelinePaint(context);
        this.guidePaint = CropPaints.newGuidelinePaint(context);

        // Convert the dimensions from dp.
        this.margin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                0.0f,
                metrics);

        // defaultHandleSize is treated as dp and scaled by density; handleSize below is 30 dp.
        this.padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                defaultHandleSize,
                metrics);

        this.handleSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                30.0f,
                metrics);

        // Sets guidelines to default until specified otherwise
        this.guidelines = 1;

        // This fallback drawer is always set, unlike customDrawer.
        drawer = createDefaultDrawer();
    }

    private OverlayDrawer createDefaultDrawer() {
        return new SimpleOverlayDrawer(this);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private void updateCropWindow(Rect imageRect)
    {
        // The view is marked initialized even when imageRect is empty, so later option setters
        // still try to recompute.
        if (!this.initialized) {
            this.initialized = true;
        }

        if (RectUtils.isNullOrEmpty(imageRect)) {
            return;
        }

        if (this.fixedAspectRatio) {
            // The image is wider than the target ratio, so the window spans the full image height
            // and is centred on the view's horizontal middle.
            if (CropMath.calculateAspectRatio(imageRect) > this.aspectRatio) {
                CropEdge.TOP.setPosition(imageRect.top);
                CropEdge.BOTTOM.setPosition(imageRect.bottom);
                float dim = this.getWidth() / 2.0F;
                // The window is at least 100 pixels wide
                float size = Math.max(100.0F, CropMath.calculateWidth(CropEdge.TOP.getPosition(), CropEdge.BOTTOM.getPosition(), this.aspectRatio));
                // A computed width at or below 100 is clamped to 100 and the ratio redefined from
                // that; an image 400 high gives 100/400 = 0.25.
                if (size == 100.0F) {
                    this.aspectRatio = (100.0F / (CropEdge.BOTTOM.getPosition() - CropEdge.TOP.getPosition()));
                }
                float half = size / 2.0F;

                CropEdge.LEFT.setPosition(dim - half);
                CropEdge.RIGHT.setPosition(dim + half);

            }
            else {

                // The image is as tall as or taller than the ratio, so the window spans the full
                // image width and is centred on the view's vertical middle.
                CropEdge.LEFT.setPosition(imageRect.left);
                CropEdge.RIGHT.setPosition(imageRect.right);
                float dim = (this.getHeight() / 2.0F);
                // The window is at least 100 pixels high
                float size = Math.max(100.0F, CropMath.calculateHeight(CropEdge.LEFT.getPosition(), CropEdge.RIGHT.getPosition(), this.aspectRatio));

                // The same clamp for height: a window 300 wide gives aspectRatio 300/100 = 3.
                if (size == 100.0F) {
                    this.aspectRatio = ((CropEdge.RIGHT.getPosition() - CropEdge.LEFT.getPosition()) / 100.0F);
                }
                float half = size / 2.0F;

                CropEdge.TOP.setPosition(dim - half);
                CropEdge.BOTTOM.setPosition(dim + half);

            }
        }
        else {
            // Free-form window, inset on each side by insetRatio of the image size. insetRatio is
            // 0 throughout this class, so the window equals imageRect.
            float horizontalPadding = this.insetRatio * imageRect.width();
            float verticalPadding = this.insetRatio * imageRect.height();

            CropEdge.LEFT.setPosition(imageRect.left + horizontalPadding);
            CropEdge.TOP.setPosition(imageRect.top + verticalPadding);
            CropEdge.RIGHT.setPosition(imageRect.right - horizontalPadding);
            CropEdge.BOTTOM.setPosition(imageRect.bottom - verticalPadding);

        }
        invalidate();
    }

    /**
     * Reads only the shared CropEdge positions; true when the width and the height are each at
     * least 60 pixels.
     */
    public static boolean isLargeEnough() {
        if (Math.abs(CropEdge.LEFT.getPosition() - CropEdge.RIGHT.getPosition()) < 60.0f) {
            return false;
        }
        else if (Math.abs(CropEdge.TOP.getPosition() - CropEdge.BOTTOM.getPosition()) < 60.0f) {
            return false;
        }
        else {
            return true;
        }
    }

    public boolean isSquare()
    {
        // Width and height within 3 pixels of each other count as square.
        if (Math.abs(CropEdge.getCropWidth() - CropEdge.getCropHeight()) <= 3.0F) {
            return true;
        }
        else {
            return false;
        }
    }

    private void drawGuidelines(Canvas canvas)
    {
        float left = CropEdge.LEFT.getPosition();
        float top = CropEdge.TOP.getPosition();
        float right = CropEdge.RIGHT.getPosition();
        float bottom = CropEdge.BOTTOM.getPosition();

        // The lines divide the window into thirds: with left 0 and width 300, the vertical lines
        // sit at 100 and 200.
        float grid = CropEdge.getCropWidth() / 3;
        float nx0 = left + grid;
        Pair<PointF, PointF> v1 = new Pair<PointF ,PointF>(new PointF(nx0, top), new PointF(nx0, bottom));
        float nx1 = right - grid;
        Pair<PointF, PointF> v2 = new Pair<PointF, PointF>(new PointF(nx1, top), new PointF(nx1, bottom));

        grid = CropEdge.getCropHeight() / 3;
        float ny0 = top + grid;
        Pair<PointF, PointF> h1 = new Pair<PointF ,PointF>(new PointF(left, ny0), new PointF(right, ny0));
        float ny1 = bottom - grid;
        Pair<PointF, PointF> h2 = new Pair<PointF, PointF>(new PointF(left, ny1), new PointF(right, ny1));

        // The custom drawer goes first; if it returns false, the default drawer draws instead.
        if (null == customDrawer || !customDrawer.drawGuidelines(canvas, v1, v2, h1, h2)) {
            drawer.drawGuidelines(canvas, v1, v2, h1, h2);
        }
    }

    private void drawOuterShade(Canvas canvas, RectF outer) {
        if (cover) {
            if (null == customDrawer || !customDrawer.drawFill(canvas, outer)) {
                drawer.drawFill(canvas, outer);
            }
        } else {
            // A non-empty edgeDrawRect takes the place of the crop edges as the area left
            // unshaded.
            float left = RectUtils.isNullOrEmpty(edgeDrawRect) ? CropEdge.LEFT.getPosition() : edgeDrawRect.left;
            float top = RectUtils.isNullOrEmpty(edgeDrawRect) ? CropEdge.TOP.getPosition() : edgeDrawRect.top;
            float right = RectUtils.isNullOrEmpty(edgeDrawRect) ? CropEdge.RIGHT.getPosition() : edgeDrawRect.right;
            float bottom = RectUtils.isNullOrEmpty(edgeDrawRect) ? CropEdge.BOTTOM.getPosition() : edgeDrawRect.bottom;
            // The left and right strips run only between the window's top and bottom, while the
            // top and bottom strips span the full width, so the four pieces tile outer with no
            // overlap.
            RectF shadeLeft = new RectF(outer.left, top, left, bottom);
            RectF shadeTop = new RectF(outer.left, outer.top, outer.right, top);
            RectF shadeRight = new RectF(right, top, outer.right, bottom);
            RectF shadeBottom = new RectF(outer.left, bottom, outer.right, outer.bottom);

            if (null == customDrawer || !customDrawer.drawShade(canvas, shadeLeft, shadeTop, shadeRight, shadeBottom)) {
                drawer.drawShade(canvas, shadeLeft, shadeTop, shadeRight, shadeBottom);
            }
        }
    }

    private void drawFrame(Canvas canvas) {
        // This method calls the drawer's drawLabel, and drawHandles below calls the drawer's
        // drawFrame.
        RectF r = RectUtils.toRectF(RectUtils.isNullOrEmpty(edgeDrawRect) ? RectUtils.toRect(CropEdge.getCropRect()) : edgeDrawRect);

        if (null == customDrawer || !customDrawer.drawLabel(canvas, r)) {
            drawer.drawLabel(canvas, r);
        }
    }

    private void drawHandles(Canvas canvas) {
        RectF rect = RectUtils.toRectF(RectUtils.isNullOrEmpty(edgeDrawRect) ? RectUtils.toRect(CropEdge.getCropRect()) : edgeDrawRect);
        if (null == customDrawer || !customDrawer.drawFrame(canvas, rect)) {
            drawer.drawFrame(canvas, rect);
        }
    }

    private boolean selectHandle(float x, float y) {
        float cropLeft = CropEdge.LEFT.getPosition();
        float cropTop = CropEdge.TOP.getPosition();
        float cropRight = CropEdge.RIGHT.getPosition();
        float cropBottom = CropEdge.BOTTOM.getPosition();

        // A null result means no handle lies within touchSlop of the point.
        this.activeHandle = CropDimens.getPressedHandle(x, y, cropLeft, cropTop, cropRight, cropBottom, this.touchSlop);

        if (this.activeHandle == null) {
            return false;
        } else {
            if (this.activeHandle == CropHandle.CENTER) {
                // Mode 1, the constructor default, rejects the centre. Mode 2 accepts the touch
                // but leaves no active handle, so moves do nothing and no TOUCH_UP follows.
                if (this.centerTouchMode == 1) {
                    this.activeHandle = null;
                    return false;
                }
                else if (this.centerTouchMode == 2) {
                    this.activeHandle = null;
                    return true;
                }
            }

            // Taken at the down point and added to each later move point in moveHandle.
            this.touchOffset = CropDimens.getTouchOffset(this.activeHandle, x, y, cropLeft, cropTop, cropRight, cropBottom);

            invalidate();
            return true;
        }
    }

    private boolean releaseHandle() {
        // Without an active handle, up neither reports TOUCH_UP nor lets the parent intercept
        // again.
        if (this.activeHandle == null) {
            return false;
        } else {
            this.activeHandle = null;

            invalidate();

            return true;
        }
    }

    private boolean moveHandle(float x, float y) {
        if (this.activeHandle == null) {
            return false;
        } else {
            float newX = x + touchOffset.first;
            float newY = y + touchOffset.second;

            // With fixedAspectRatio the handle moves under the current aspectRatio, which
            // updateCropWindow may have replaced after a 100-pixel clamp.
            if (fixedAspectRatio) {
                activeHandle.moveWithAspectRatio(newX, newY, this.aspectRatio, this.bitmapRect, this.touchThreshold);
            } else {
                activeHandle.move(newX, newY, this.bitmapRect, this.touchThreshold);
            }
            invalidate();
            return true;
        }
    }
}
