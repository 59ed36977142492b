package com.sankuai.xmpp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The drawing surface of the picture editor: shows the picture fitted into the view and, in DRAW
 * mode, lets the finger paint strokes over it. Strokes are kept in picture coordinates on an
 * overlay bitmap of the picture's size, so the result can be drawn at full size.
 */
public class ImageViewTouchAndDraw extends ImageView {

    /**
     * How the picture is fitted: FIT_TO_SCREEN scales it to fit the view; NONE shows it at its
     * own size.
     */
    public enum DisplayType {
        NONE,
        FIT_TO_SCREEN
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Matrix imageMatrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private DisplayType displayType = DisplayType.FIT_TO_SCREEN;
    private DrawMode drawMode = DrawMode.DRAW;
    private ActionListener drawListener;
    private Bitmap overlayBitmap;
    private Canvas overlayCanvas;
    private Path path;
    private float lastX;
    private float lastY;

    public ImageViewTouchAndDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(8);
    }

    public void setDisplayType(DisplayType type) {
        this.displayType = type;
        updateMatrix();
    }

    public void setDrawMode(DrawMode mode) {
        this.drawMode = mode;
    }

    /**
     * Told once for every stroke the finger completes.
     */
    public void setOnDrawStartListener(ActionListener listener) {
        this.drawListener = listener;
    }

    /**
     * The paint of the strokes; its width and color apply to the next stroke.
     */
    public Paint getPaint() {
        return paint;
    }

    /**
     * A new picture also clears every stroke.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm != null) {
            overlayBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
            overlayCanvas = new Canvas(overlayBitmap);
        } else {
            overlayBitmap = null;
            overlayCanvas = null;
        }
        updateMatrix();
    }

    public Bitmap getOverlayBitmap() {
        return overlayBitmap;
    }

    /**
     * Draws the picture and the strokes at the picture's own size.
     */
    public void drawToCanvas(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.draw(canvas);
        }
        if (overlayBitmap != null) {
            canvas.drawBitmap(overlayBitmap, 0, 0, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlayBitmap != null) {
            canvas.drawBitmap(overlayBitmap, imageMatrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawMode != DrawMode.DRAW || overlayCanvas == null) {
            return super.onTouchEvent(event);
        }
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path = new Path();
                path.moveTo(point[0], point[1]);
                lastX = point[0];
                lastY = point[1];
                return true;
            case MotionEvent.ACTION_MOVE:
                if (path != null) {
                    path.quadTo(lastX, lastY, (point[0] + lastX) / 2, (point[1] + lastY) / 2);
                    lastX = point[0];
                    lastY = point[1];
                    overlayCanvas.drawPath(path, paint);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (path != null) {
                    path.lineTo(point[0], point[1]);
                    overlayCanvas.drawPath(path, paint);
                    path = null;
                    invalidate();
                    if (drawListener != null) {
                        drawListener.onAction();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                path = null;
                return true;
            default:
                return true;
        }
    }

    private void updateMatrix() {
        imageMatrix.reset();
        Drawable drawable = getDrawable();
        if (drawable != null && getWidth() > 0 && getHeight() > 0 && displayType == DisplayType.FIT_TO_SCREEN) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            imageMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        imageMatrix.invert(inverse);
        setImageMatrix(imageMatrix);
    }
}
