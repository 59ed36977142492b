/*
 * Clips a LinearLayout and all its children to a rounded rectangle the size of the layout. draw
 * paints a white rounded rectangle into an offscreen layer, then draws the layout into a second
 * layer that uses SRC_IN. When the layers merge, only the pixels over the shape are kept. bounds
 * is refreshed in every onLayout.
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
import android.widget.LinearLayout;

public class RoundLayout extends LinearLayout {

    private final RectF bounds = new RectF();
    private float radius = 10;
    private final Paint imagePaint = new Paint();
    private final Paint backgroundPaint = new Paint();

    public RoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RoundLayout(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {

        imagePaint.setAntiAlias(true);
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.WHITE);

        // Scales the default radius of 10 into pixels by screen density, so a density of 3 gives
        // 30 px. setRectAdius takes its value in pixels and does no scaling.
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

        // Covers the whole layout in its own coordinates, since both the layers and the rounded
        // rectangle use bounds.
        bounds.set(0, 0, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.saveLayer(bounds, backgroundPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);
        // SRC_IN on this layer's paint keeps only the content that lands on the white shape drawn
        // below it.
        canvas.saveLayer(bounds, imagePaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
    }
}
