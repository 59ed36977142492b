package com.sankuai.xmpp.views.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A drawee that the user can zoom (pinch, or double tap between 1x and 2.5x) and pan when zoomed.
 * The drawing is transformed by a matrix on top of the drawee's own fit; update tells the view the
 * image's size so that taps can be told apart as on or off the image.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.5f;
    private static final float MAX_SCALE = 5.0f;

    private final Matrix matrix = new Matrix();
    private final RectF imageRect = new RectF();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private int imageWidth = -1;
    private int imageHeight = -1;

    public PhotoDraweeView(Context context) {
        this(context, null);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                dispatchTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                scaleBy(target / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScale() > MIN_SCALE) {
                    matrix.postTranslate(-dx, -dy);
                    fixBounds();
                    invalidate();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float next = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScale() * factor));
                scaleBy(next / getScale(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    /**
     * Tells the size of the image now shown and resets any zoom.
     */
    public void update(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        matrix.reset();
        invalidate();
    }

    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        matrix.postScale(factor, factor, focusX, focusY);
        fixBounds();
        invalidate();
    }

    /**
     * Keeps the zoomed content covering the view, so panning never shows past its edges.
     */
    private void fixBounds() {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    /**
     * The image is fitted into the view (centered), then transformed by the zoom matrix.
     */
    private boolean displayRect(RectF out) {
        if (imageWidth <= 0 || imageHeight <= 0 || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float fit = Math.min((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
        float w = imageWidth * fit;
        float h = imageHeight * fit;
        out.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
        matrix.mapRect(out);
        return true;
    }

    private void dispatchTap(float x, float y) {
        if (photoTapListener != null && displayRect(imageRect) && imageRect.contains(x, y)) {
            photoTapListener.onPhotoTap(this, (x - imageRect.left) / imageRect.width(),
                    (y - imageRect.top) / imageRect.height());
            return;
        }
        if (viewTapListener != null) {
            viewTapListener.onViewTap(this, x, y);
        }
    }
}
