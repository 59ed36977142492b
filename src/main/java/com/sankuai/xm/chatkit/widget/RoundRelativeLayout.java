/*
 * Clips a RelativeLayout and everything it draws to a rounded rectangle. onLayout keeps
 * contentRect equal to the view's current size. draw paints a white rounded rectangle into an
 * offscreen layer, then draws the layout into a second layer whose SRC_IN paint keeps only the
 * pixels that overlap that shape.
 */
package com.sankuai.xm.chatkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import unnamed.FileSizeFormatter;

/**
 * Description: 圆角相对布局
 */
public class RoundRelativeLayout extends RelativeLayout
{
    private final RectF contentRect = new RectF();
    private       Context context;
    //圆角矩形的角半径
    private       float   radius    = 10f;
    private final Paint   contentPaint, maskPaint;

    public RoundRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        contentPaint = new Paint();
        maskPaint = new Paint();
        initPaints();
    }

    public RoundRelativeLayout(Context context)
    {
        super(context);
        this.context = context;
        contentPaint = new Paint();
        maskPaint = new Paint();
        initPaints();
    }

    private void initPaints()
    {

        contentPaint.setAntiAlias(true);
        contentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.WHITE);
        //**手动缩放
        radius = FileSizeFormatter.scale(context, radius);
    }

    /**
     * Uses the radius exactly as given, without the FileSizeFormatter.scale step that initPaints
     * applies to the default of 10, then redraws.
     */
    public void setRectRadius(float radius)
    {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        final int width  = getWidth();
        final int height = getHeight();
        // Local coordinates starting at 0,0, so the layers cover the whole view whatever its
        // position in the parent.
        contentRect.set(0, 0, width, height);
    }

    @Override
    public void draw(final Canvas canvas)
    {
        // The rounded rectangle drawn into this first layer marks where content may appear.
        canvas.saveLayer(contentRect, maskPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(contentRect, radius, radius, maskPaint);
        // When restore pops this layer it is composited with SRC_IN, so children's pixels outside
        // the rounded shape are dropped.
        canvas.saveLayer(contentRect, contentPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
    }
}
