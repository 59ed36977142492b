/*
 * Draws the crop overlay entirely with paints and sizes read from the CropOverlayView it is given.
 * It is always active; it fills the frame, shades the four strips and draws guidelines. drawFrame
 * outlines the frame and adds two short lines at each corner, just outside it; frame and corner
 * paints swap when the overlay is square.
 */
package com.sankuai.xmpp.views.crop;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;

class SimpleOverlayDrawer implements OverlayDrawer {
    final CropOverlayView view;

    SimpleOverlayDrawer(final CropOverlayView view) {
        super();
        this.view = view;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean drawFill(Canvas canvas, RectF frame) {
        // Fills the whole frame with the handle paint.
        canvas.drawRect(frame.left, frame.top, frame.right, frame.bottom, view.handlePaint);
        return true;
    }

    @Override
    public boolean drawShade(Canvas canvas, RectF top, RectF bottom, RectF left, RectF right) {
        canvas.drawRect(top.left, top.top, top.right, top.bottom, view.handlePaint);
        canvas.drawRect(bottom.left, bottom.top, bottom.right, bottom.bottom, view.handlePaint);
        canvas.drawRect(left.left, left.top, left.right, left.bottom, view.handlePaint);
        canvas.drawRect(right.left, right.top, right.right, right.bottom, view.handlePaint);
        return true;
    }

    @Override
    public boolean drawLabel(Canvas canvas, RectF frame) {
        return true;
    }

    @Override
    public boolean drawGuidelines(Canvas canvas, Pair<PointF, PointF> top, Pair<PointF, PointF> bottom, Pair<PointF, PointF> left, Pair<PointF, PointF> right) {
        // Uses the shade paint for a square overlay and the corner paint otherwise.
        Paint paint = view.isSquare() ? view.shadePaint : view.cornerPaint;
        canvas.drawLine(top.first.x, top.first.y, top.second.x, top.second.y, paint);
        canvas.drawLine(bottom.first.x, bottom.first.y, bottom.second.x, bottom.second.y, paint);
        canvas.drawLine(left.first.x, left.first.y, left.second.x, left.second.y, paint);
        canvas.drawLine(right.first.x, right.first.y, right.second.x, right.second.y, paint);
        return true;
    }

    @Override
    public boolean drawFrame(Canvas canvas, RectF frame) {
        // Frame and corner paints each depend on isSquare, so a square crop looks different.
        Paint paint = view.isSquare() ? view.framePaint : view.edgePaint;
        canvas.drawRect(frame.left, frame.top, frame.right, frame.bottom, paint);

        Paint cPaint = view.isSquare() ? view.guidePaint : view.linePaint;
        float left = frame.left;
        float top =  frame.top;
        float right =  frame.right;
        float bottom =  frame.bottom;
        // Each corner has a vertical line margin outside the side edge, running from padding
        // beyond the corner to handleSize inside it, plus a horizontal line margin outside the top
        // or bottom edge, running handleSize along it. Example at top-left (100,100) with margin
        // 4, padding 6 and handleSize 20: x=96 from y=94 to 120, then y=96 from x=100 to 120.
        canvas.drawLine(left - view.margin, top - view.padding, left - view.margin, top + view.handleSize, cPaint);
        canvas.drawLine(left, top - view.margin, left + view.handleSize, top - view.margin, cPaint);
        canvas.drawLine(right + view.margin, top - view.padding, right + view.margin, top + view.handleSize, cPaint);
        canvas.drawLine(right, top - view.margin, right - view.handleSize, top - view.margin, cPaint);
        canvas.drawLine(left - view.margin, bottom + view.padding, left - view.margin, bottom - view.handleSize, cPaint);
        canvas.drawLine(left, bottom + view.margin, left + view.handleSize, bottom  + view.margin, cPaint);
        canvas.drawLine(right + view.margin, bottom + view.padding, right + view.margin, bottom - view.handleSize, cPaint);
        canvas.drawLine(right, bottom + view.margin, right - view.handleSize, bottom + view.margin, cPaint);


        return true;
    }
}
