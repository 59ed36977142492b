package com.sankuai.xm.chatkit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ChatStyleableAttrs;

/**
 * 圆形进度条：底色圆环上按进度画出圆弧，可在中间显示百分比。
 * 颜色、环宽、字号、最大值、是否显示文字和样式 (0 圆环 / 1 扇形) 取自 uisdk_roundProgressBar_* 属性。
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int roundColor;
    private int roundProgressColor;
    private float roundWidth;
    private int textColor;
    private float textSize;
    private int max;
    private boolean textIsDisplayable;
    private int style;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, ChatStyleableAttrs.RoundProgressBar);
        roundColor = a.getColor(ChatStyleableAttrs.RoundProgressBar_uisdk_roundProgressBar_roundColor, 0x80ffffff);
        roundProgressColor = a.getColor(ChatStyleableAttrs.RoundProgressBar_uisdk_roundProgressBar_roundProgressColor, 0xffffffff);
        roundWidth = a.getDimension(ChatStyleableAttrs.RoundProgressBar_uisdk_roundProgressBar_roundWidth, 3 * density);
        textColor = a.getColor(ChatStyleableAttrs.RoundProgressBar_uisdk_roundProgressBar_textColor, 0xffffffff);
        textSize = a.getDimension(ChatStyleableAttrs.RoundProgressBar_uisdk_roundProgressBar_textSize, 12 * density);
        max = a.getInteger(ChatStyleableAttrs.RoundProgressBar_uisdk_roundProgressBar_max, 100);
        textIsDisplayable = a.getBoolean(ChatStyleableAttrs.RoundProgressBar_uisdk_roundProgressBar_textIsDisplayable, true);
        style = a.getInt(ChatStyleableAttrs.RoundProgressBar_uisdk_roundProgressBar_style, 0);
        a.recycle();
    }

    /**
     * Values are clamped to 0..max.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + roundWidth / 2f;
        float top = (getHeight() - size) / 2f + roundWidth / 2f;
        oval.set(left, top, left + size - roundWidth, top + size - roundWidth);

        paint.setStrokeWidth(roundWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(roundColor);
        canvas.drawOval(oval, paint);

        paint.setColor(roundProgressColor);
        paint.setStyle(style == 0 ? Paint.Style.STROKE : Paint.Style.FILL);
        float sweep = max > 0 ? 360f * progress / max : 0;
        canvas.drawArc(oval, -90, sweep, style != 0, paint);

        if (textIsDisplayable && style == 0 && max > 0) {
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            float textY = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(progress * 100 / max + "%", getWidth() / 2f, textY, paint);
        }
    }
}
