/*
 * Custom view for the QR scanner screen, drawn over the camera preview. It darkens everything
 * outside the camera manager's framing rectangle. Inside it, the view draws either a captured
 * result bitmap or a live viewfinder: a border, four corner marks, a laser band moving down, and
 * dots for possible result points. Points arrive through `addPossibleResultPoint`, which the
 * decoder reaches via `ViewfinderCallbackAdapter`. `onDraw` swaps them out each frame, so every
 * point is drawn once large and then once small and faded. Redraws are driven by the view itself,
 * through `invalidate` and a delayed repaint of the frame area.
 */
package com.sankuai.xmpp.qrcode.view;

import com.google.zxing.ResultPoint;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.sankuai.xmpp.R;

import java.util.Collection;
import java.util.HashSet;

import unnamed.CameraManager;

public final class ViewfinderView extends View {
    private static final int[] SCANNER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};

    private Rect scannerBounds = new Rect();
    private GradientDrawable frameDrawable = new GradientDrawable();
    private Drawable laserDrawable;
    /**
     * Laser band's distance in pixels below the frame top. It grows by 5 on each frame and wraps
     * to 0 once it reaches the frame height.
     */
    private int scannerOffset = 0;

    private final Paint paint = new Paint();
    private Bitmap resultBitmap;
    private final int maskColor;
    private final int resultMaskColor;
    private final int frameColor;
    private final int cornerColor;
    private final int laserColor;
    private final int pointColor;

    private int lastIndex;
    /**
     * Points collected since the last frame. Both the decoder side and `onDraw` reach this set, so
     * adds and iteration lock on it.
     */
    private Collection<ResultPoint> possibleResultPoints;
    /**
     * Points drawn in the previous frame, which are redrawn faded once. Null when the previous
     * frame had none.
     */
    private Collection<ResultPoint> lastPossibleResultPoints;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultMaskColor = resources.getColor(R.color.result_view);
        frameColor = resources.getColor(R.color.finder_frame);
        cornerColor = resources.getColor(R.color.finder_corner);
        laserColor = resources.getColor(R.color.finder_laser);
        pointColor = resources.getColor(R.color.result_point_color);
        lastIndex = 0;

        possibleResultPoints = new HashSet<ResultPoint>(5);

        laserDrawable = resources.getDrawable(R.drawable.laser);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until the camera manager can supply a framing rectangle.
        Rect frame = CameraManager.get().getFramingRect();
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();


        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultMaskColor : maskColor);
        // Four bands (above, left, right, below) cover the area outside the frame. The frame is
        // treated as spanning `frame.bottom` inclusive, hence the +1 on the lower edges.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);



        // `clearBitmap` sets `resultBitmap` to null. While it is null, the live viewfinder branch
        // below is drawn.
        if (resultBitmap != null) {
            //扫描成功时,不透明地绘制结果图
            paint.setAlpha(0xFF);
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {
            //绘制取景框边框
            paint.setColor(frameColor);
            // A 1-pixel border along each edge of the frame.
            canvas.drawRect(frame.left, frame.top, frame.right, frame.top + 1, paint);
            canvas.drawRect(frame.left, frame.top + 1, frame.left + 1, frame.bottom - 1, paint);
            canvas.drawRect(frame.right - 1, frame.top, frame.right, frame.bottom - 1, paint);
            canvas.drawRect(frame.left, frame.bottom - 1, frame.right, frame.bottom, paint);

            //绘制取景框4角的角标
            paint.setColor(cornerColor);
            // Each corner mark is two 38×6-pixel bars forming an L, inset 1 pixel from the border.
            // For example, the top-left horizontal bar spans `left+1` to `left+39` and `top+1` to
            // `top+7`.
            int cLen = 38;
            int cWidth = 6;
            //top corner--left
            canvas.drawRect(frame.left+1, frame.top+1, frame.left+1+cLen, frame.top+1+cWidth, paint);
            canvas.drawRect(frame.left+1, frame.top+1, frame.left+1+cWidth, frame.top+cLen+1, paint);
            //top corner--right
            canvas.drawRect(frame.right-1-cLen, frame.top+1, frame.right-1, frame.top+1+cWidth, paint);
            canvas.drawRect(frame.right-1-cWidth, frame.top+1, frame.right-1, frame.top+1+cLen, paint);
            //bottom corner--left
            canvas.drawRect(frame.left+1, frame.bottom-1-cWidth, frame.left+1+cLen, frame.bottom-1, paint);
            canvas.drawRect(frame.left+1, frame.bottom-1-cLen, frame.left+1+cWidth, frame.bottom-1, paint);
            //bottom corner--right
            canvas.drawRect(frame.right-1-cLen, frame.bottom-1-cWidth, frame.right-1, frame.bottom-1, paint);
            canvas.drawRect(frame.right-1-cWidth, frame.bottom-1-cLen, frame.right-1, frame.bottom-1, paint);

            //绘制激光扫描线-----START
            final int eleAddLen = 5;
            // `middle` is the full frame height, not its half. Example: with a 300-pixel frame,
            // offsets 5 to 295 draw the band over 59 frames; reaching 300 resets the offset to 0
            // and skips the band for that frame.
            int middle = frame.bottom - frame.top;
            if ((scannerOffset += eleAddLen) < middle) {
                // The laser drawable is stretched 6 pixels past each side and is 12 pixels tall,
                // centred on the current offset.
                scannerBounds.set(frame.left - 6, frame.top + scannerOffset - 6, frame.right + 6, frame.top + 6 + scannerOffset);
                laserDrawable.setBounds(scannerBounds);
                laserDrawable.draw(canvas);
                // A full redraw is requested at once while the band is moving. On the reset frame,
                // only the delayed repaint at the end keeps the animation going.
                invalidate();
            } else {
                scannerOffset = 0;
            }
            //绘制激光扫描线-----END

            //绘制返回结果
            Collection<ResultPoint> currentPossible = possibleResultPoints;
            Collection<ResultPoint> currentLast = lastPossibleResultPoints;
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null;
            } else {
                possibleResultPoints = new HashSet<ResultPoint>(5);
                lastPossibleResultPoints = currentPossible;
                paint.setAlpha(0xFF);
                paint.setColor(pointColor);
                // Locks the same object that `addPossibleResultPoint` locked if an add began
                // before the swap, so iteration does not race with it.
                synchronized (currentPossible) {
                    for (ResultPoint point : currentPossible) {
                        canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
                    }
                }
            }
            // Last frame's points are drawn at half alpha with radius 3, then dropped on the next
            // swap.
            if (currentLast != null) {
                paint.setAlpha(0x7F);
                paint.setColor(pointColor);
                for (ResultPoint point : currentLast) {
                    canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0f, paint);
                }
            }
            // Request another update at the animation interval, but only repaint the laser line,
            // not the entire viewfinder mask.

            postInvalidateDelayed(100, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    /**
     * Drops the result image and redraws, which brings back the live viewfinder branch.
     */
    public void clearBitmap() {
        resultBitmap = null;
        invalidate();
    }

    /**
     * Synchronizes on whichever set is current, which `onDraw` may replace at any frame.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
        }
    }

}
