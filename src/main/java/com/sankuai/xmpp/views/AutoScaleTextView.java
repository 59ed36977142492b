/*
 * TextView that shrinks its font so the text fits on one line within the view's width minus
 * padding. It binary-searches between a styled minimum and the text size set at construction. It
 * refits whenever the text changes or the width changes.
 */
package com.sankuai.xmpp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.sankuai.xmpp.R;

public class AutoScaleTextView extends TextView {
    private float minTextSize;
    private float maxTextSize;

    private Paint paint = new Paint();

    public AutoScaleTextView(Context context) {
        this(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.autoScaleTextView);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView,
                defStyle, 0);
        // getDimension returns pixels; the default is 10 px when the attribute is absent.
        minTextSize = a.getDimension(0, 10);
        a.recycle();
        maxTextSize = getTextSize();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    /**
     * The search narrows local copies of the bounds, so each call starts from the full
     * configured range.
     */
    private void fitTextToWidth(String text, int width) {
        if (width <= 0 || text == null || text.length() == 0) {
            return;
        }
        int availableWidth = width - getPaddingLeft() - getPaddingRight();

        // Measuring uses a copy of the view's paint, so trial sizes never touch the displayed
        // text.
        paint.set(getPaint());

        // Binary search for the largest size whose text fits the width.
        float lo = minTextSize;
        float hi = maxTextSize;
        // Stops once the range is within 0.5 px. For example, 10..40 tries 25, then 32.5 if 25
        // fits, and so on. lo ends as the largest tried size that fit, or minTextSize if none did.
        while (hi - lo > 0.5f) {
            float avgTextSize = (lo + hi) / 2;
            paint.setTextSize(avgTextSize);

            if (paint.measureText(text) >= availableWidth) {
                hi = avgTextSize;
            } else {
                lo = avgTextSize;
            }
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        fitTextToWidth(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            fitTextToWidth(getText().toString(), w);
        }
    }
}
