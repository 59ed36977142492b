/*
 * Draws the guide-style crop overlay for CropOverlayLayer and reports the crop frame to the
 * animator and bounds view. It is active only once the owner knows a display rect. It shades the
 * area outside the frame with the layer's paint, draws dashed guidelines and a translucent frame
 * that switch colour when the overlay is square, and labels a square crop with "1:1" while the
 * overlay state is MATRIX_CHANGED. drawFrame hands each frame to the bounds view, which redraws it
 * shifted by its padding.
 */
package com.sankuai.xmpp.views.crop;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;
import android.util.TypedValue;

import unnamed.RectUtils;

class GuideOverlayDrawer implements OverlayDrawer {
    final CropOverlayLayer layer;

    GuideOverlayDrawer(final CropOverlayLayer layer) {
        super();
        this.layer = layer;
    }

    @Override
    public boolean isActive() {
        // Inactive until the owning view has a non-empty display rect.
        return !RectUtils.isNullOrEmpty(layer.owner.displayRect);
    }

    @Override
    public boolean drawFill(Canvas canvas, RectF frame) {
        // Never fills the crop window.
        return false;
    }

    @Override
    public boolean drawShade(Canvas canvas, RectF top, RectF bottom, RectF left, RectF right) {
        // Shades only when the layer holds a paint; CropLayersView clears it on touch down, and
        // then this returns false.
        if (layer.paint != null) {
            canvas.drawRect(top.left, top.top, top.right, top.bottom, layer.paint); // top
            canvas.drawRect(bottom.left, bottom.top, bottom.right, bottom.bottom, layer.paint); // bottom
            canvas.drawRect(left.left, left.top, left.right, left.bottom, layer.paint); // left
            canvas.drawRect(right.left, right.top, right.right, right.bottom, layer.paint); // right
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean drawLabel(Canvas canvas, RectF frame) {
        // Runs only while the overlay reports MATRIX_CHANGED; each such frame becomes the
        // animator's target.
        if ((layer.overlayView != null) && (layer.overlayView.getState() == CropEvent.MATRIX_CHANGED)) {
            layer.owner.cropAnimator.setTargetRect(frame);
            if (layer.overlayView.isSquare()) {
                final Paint textPaint = new Paint();
                textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, layer.owner.getContext().getResources().getDisplayMetrics()));
                textPaint.setColor(0xFF00FF00);
                String text = "1:1";
                final float tw = textPaint.measureText(text);
                final Paint.FontMetrics fm = textPaint.getFontMetrics();
                // Gives the offset from the vertical centre of the text's extent to its baseline:
                // top -20 and bottom 5 give 20 - 12.5 = 7.5, so the text is vertically centred in
                // the frame.
                final float th = -fm.top- (fm.bottom - fm.top)/2;
                canvas.drawText(text, (frame.left + frame.right)/2 - tw/2, th + (frame.top + frame.bottom)/2, textPaint);
            }
        }
        // Returns true whether or not a label was drawn.
        return true;
    }

    @Override
    public boolean drawGuidelines(Canvas canvas, Pair<PointF, PointF> top, Pair<PointF, PointF> bottom, Pair<PointF, PointF> left, Pair<PointF, PointF> right) {
        // One colour for square crops and another otherwise; the same rule picks the frame colour.
        int guiderColor = layer.overlayView.isSquare() ? 0xFF00FF00 : 0xFFFFFFFF;
        Paint guidePaint = new Paint();
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(guiderColor);
        // One-pixel dashes and gaps of 2 at phase 1.
        guidePaint.setPathEffect(new DashPathEffect(new float[]{2, 2}, 1));
        guidePaint.setStrokeWidth(1);
        canvas.drawLine(top.first.x, top.first.y, top.second.x, top.second.y, guidePaint);
        canvas.drawLine(bottom.first.x, bottom.first.y, bottom.second.x, bottom.second.y, guidePaint);
        canvas.drawLine(left.first.x, left.first.y, left.second.x, left.second.y, guidePaint);
        canvas.drawLine(right.first.x, right.first.y, right.second.x, right.second.y, guidePaint);
        return true;
    }

    @Override
    public boolean drawFrame(Canvas canvas, RectF frame) {
        int frameColor = layer.overlayView.isSquare() ? 0xFF00FF00 : 0xFFFFFFFF;
        Paint framePaint = new Paint();
        framePaint.setColor(frameColor);
        // Alpha 155 of 255 makes the 2 dp outline translucent.
        framePaint.setAlpha(155);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, layer.owner.getContext().getResources().getDisplayMetrics()));
        PointF topLeft = new PointF(frame.left, frame.top);
        PointF bottomLeft = new PointF(frame.left, frame.bottom);
        PointF topRight = new PointF(frame.right, frame.top);
        PointF bottomRight = new PointF(frame.right, frame.bottom);
        canvas.drawRect(frame, framePaint);

        // Copies each drawn frame into the bounds view, which invalidates itself and redraws the
        // frame there.
        if (layer.boundsView != null) {
            layer.boundsView.setBounds(frame);
        }

        return true;
    }
}
