/*
 * Draws progress as a bar that fills the view from the bottom, with a percentage label just above
 * its top edge. The colours, text size and maximum come from styled attributes, with resource
 * defaults and a maximum of 100 if none is given. While attached, the view is registered with the
 * injected event bus; it unregisters when detached, and any exception from either call is ignored.
 */
package com.sankuai.xmpp.views;

import com.google.inject.Inject;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.sankuai.xmpp.R;

import unnamed.MainThreadEventBus;

public class WaterProgressBar extends View {

    private int progress;

    /**
     * Filled in by injection; neither constructor sets it.
     */
    @Inject
    private MainThreadEventBus uiBus;

    private int textColor;
    private int textSize;
    private int maxProgress;
    private int barColor;

    private Paint textPaint;
    private Paint barPaint;

    public WaterProgressBar(Context context) {
        this(context, null);
    }

    public WaterProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.WaterProgressBar);
        textColor = arr.getColor(R.styleable.WaterProgressBar_textColor, context.getResources().getColor(R.color.water_progress_text_color));
        textSize = arr.getDimensionPixelSize(R.styleable.WaterProgressBar_textSize, context.getResources().getDimensionPixelSize(R.dimen.water_progress_default_text_size));
        maxProgress = arr.getInt(R.styleable.WaterProgressBar_maxProgress, 100);
        barColor = arr.getColor(R.styleable.WaterProgressBar_barColor, context.getResources().getColor(R.color.water_progress_bar_color));

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTypeface(Typeface.DEFAULT);

        barPaint = new Paint();
        barPaint.setColor(barColor);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL);
        // The TypedArray is recycled only after every attribute has been read, and it must not be
        // used after this.
        arr.recycle();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            uiBus.register(this);
        } catch (Exception ignored) {
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            uiBus.unregister(this);
        } catch (Exception ignored) {
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        // The fill height is height × progress / maxProgress in integer math, so maxProgress must
        // be non-zero. For example, height 200, progress 30 and maximum 100 give 60 px, so the bar
        // spans y 140 to 200.
        int point = getHeight() * progress / maxProgress;
        int w = getWidth();
        canvas.drawRect(new Rect(0, h - point, w, h), barPaint);
        // No label is drawn at zero. Otherwise the baseline sits textSize + 10 px above the bar's
        // top and x is (width − textSize) / 2. For example, 30 of 100 prints "30%".
        if (progress != 0)
            canvas.drawText(String.valueOf(progress * 100 / maxProgress) + "%", (getWidth() - textSize) / 2, h - point - textSize - 10, textPaint);
    }
    /**
     * postInvalidate lets this be called from any thread.
     */
    public void setProgess(int progess) {
        this.progress = progess;
        postInvalidate();
    }
    public int getProgess() {
        return progress;
    }
    /**
     * Does not redraw; the new maximum shows up on the next draw.
     */
    public void setMaxProgess(int max) {
        this.maxProgress = max;
    }

    public int getMaxProgess() {
        return this.maxProgress;
    }
}
