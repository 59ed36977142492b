/*
 * Clips an ImageView to a rounded rectangle the size of the view. draw paints a white rounded
 * rectangle into an offscreen layer, then draws the image into a second layer that uses SRC_IN.
 * When the layers merge, only the image pixels over the rectangle are kept. bounds is refreshed in
 * every onLayout, so the shape follows size changes.
 */
package com.sankuai.xmpp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {

    private final RectF bounds = new RectF();
    private float radius = 10;
    private final Paint imagePaint = new Paint();
    private final Paint backgroundPaint = new Paint();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RoundImageView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {

        imagePaint.setAntiAlias(true);
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.WHITE);

        // Scales the default radius of 10 into pixels by screen density, so a density of 2 gives
        // 20 px. setRectAdius takes its value in pixels and does no scaling.
        radius = radius * getResources().getDisplayMetrics().density;
    }

    public void setRectAdius(float radius) {

        this.radius = radius;

        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        final int width = getWidth();
        final int height = getHeight();

        // Covers the whole view in its own coordinates, since both the layers and the rounded
        // rectangle use bounds.
        bounds.set(0, 0, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.saveLayer(bounds, backgroundPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);
        // SRC_IN on this layer's paint takes effect when the layer is composited onto the white
        // shape below it.
        canvas.saveLayer(bounds, imagePaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
    }
}
