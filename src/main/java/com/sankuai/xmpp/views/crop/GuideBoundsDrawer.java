package com.sankuai.xmpp.views.crop;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

/**
 * Draws the corner handles of the crop window on the bounds view, green in square mode and white
 * otherwise.
 */
class GuideBoundsDrawer implements BoundsDrawer {

    final CropOverlayLayer layer;

    GuideBoundsDrawer(CropOverlayLayer layer) {
        this.layer = layer;
    }

    @Override
    public void drawBounds(Canvas canvas, RectF bounds) {
        if (bounds == null) {
            return;
        }
        float density = layer.owner.getContext().getResources().getDisplayMetrics().density;
        float length = 16 * density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                layer.owner.getContext().getResources().getDisplayMetrics()));
        paint.setColor(layer.overlayView != null && layer.overlayView.isSquare() ? 0xFF00FF00 : 0xFFFFFFFF);
        float l = bounds.left;
        float t = bounds.top;
        float r = bounds.right;
        float b = bounds.bottom;
        canvas.drawLine(l, t, l + length, t, paint);
        canvas.drawLine(l, t, l, t + length, paint);
        canvas.drawLine(r, t, r - length, t, paint);
        canvas.drawLine(r, t, r, t + length, paint);
        canvas.drawLine(l, b, l + length, b, paint);
        canvas.drawLine(l, b, l, b - length, paint);
        canvas.drawLine(r, b, r - length, b, paint);
        canvas.drawLine(r, b, r, b - length, paint);
    }
}
