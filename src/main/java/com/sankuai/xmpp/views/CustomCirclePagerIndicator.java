package com.sankuai.xmpp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot a page of a ViewPager, the current page's dot filled, the dots set apart by a padding
 * that the screen chooses.
 */
public class CustomCirclePagerIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private float circlePadding;
    private ViewPager viewPager;
    private int currentPage;

    public CustomCirclePagerIndicator(Context context) {
        this(context, null);
    }

    public CustomCirclePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
        circlePadding = radius;
        pagePaint.setColor(0xFFCCCCCC);
        currentPaint.setColor(0xFF2F8CEB);
    }

    /**
     * Pixels between two dots.
     */
    public void setCirclePadding(int padding) {
        circlePadding = padding;
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
                + Math.max(0, count - 1) * circlePadding + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        float step = 2 * radius + circlePadding;
        float start = (getWidth() - (count * step - circlePadding)) / 2f + radius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + i * step, cy, radius, i == currentPage ? currentPaint : pagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
