/*
 * Watches the heights its parent offers across measure passes and tells a ResizeListener how the
 * available height changed against a reference height. onSizeChanged stores that reference the
 * first time a size arrives, or on every size change while monitoring is off. While monitoring is
 * on, onMeasure appends each offered height to heightList and measures the children against the
 * reference height. onLayout compares the first and last heights collected since the previous
 * layout, picks one of three callbacks, passes the reference height minus the last height, and
 * empties the list.
 */
package com.sankuai.xm.chatkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import unnamed.FileSizeFormatter;

public class SoftMonitorLayout extends RelativeLayout
{
    private final String                 tag               = SoftMonitorLayout.class.getSimpleName();
    private ResizeListener resizeListener;
    /**
     * Reference height; 0 means none is recorded yet, and onMeasure then passes the parent's spec
     * through unchanged.
     */
    private int                          mMaxParentHeight  = 0;
    /**
     * Heights offered since the last layout, oldest first; onLayout empties it on every pass while
     * monitoring is on.
     */
    private ArrayList<Integer>           heightList        = new ArrayList<>();
    private boolean                      monitorEnabled    = true;
    private Context context;

    public SoftMonitorLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public void setOnResizeListener(ResizeListener resizeListener)
    {
        this.resizeListener = resizeListener;
    }

    public ResizeListener getOnResizeListener()
    {
        return resizeListener;
    }

    public void setMonitorEanble(boolean enable)
    {
        monitorEnabled = enable;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        log("onSizeChanged mMaxParentHeight : " + mMaxParentHeight + ", h ：" + h);
        // While monitoring is off, the reference follows each new size, so turning monitoring back
        // on starts from the latest height.
        if (mMaxParentHeight == 0 || !monitorEnabled)
        {
            mMaxParentHeight = h;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        if (monitorEnabled)
        {
            log("onLayout heightList.size : " + heightList.size());
            // Example with reference 1800: heights 1800 then 1000 give onFirstChanged(800),
            // meaning the view shrank by 800, while heights 1000 then 1800 give onLastChanged(0).
            // With fewer than two entries nothing is reported.
            if (heightList.size() >= 2)
            {
                int firstHeight = heightList.get(0);
                int lastHeight = heightList.get(heightList.size() - 1);
                int sub = mMaxParentHeight - lastHeight;
                if (firstHeight == mMaxParentHeight)
                {
                    if (resizeListener != null)
                    {
                        resizeListener.onFirstChanged(sub);
                    }
                }
                else if (lastHeight == mMaxParentHeight)
                {
                    if (resizeListener != null)
                    {
                        resizeListener.onLastChanged(sub);
                    }
                }
                else
                {
                    if (resizeListener != null)
                    {
                        resizeListener.onMiddleChanged(sub);
                    }
                }
                heightList.clear();
            }
            else
            {
                heightList.clear();
            }
        }
    }

    /**
     * Returns the spec's size for AT_MOST and EXACTLY, but 0 for UNSPECIFIED, so an unbounded
     * measure pass records a height of 0.
     */
    private int getSpecSize(int measureSpec)
    {
        int result     = 0;
        int specMode   = MeasureSpec.getMode(measureSpec);
        int specSize   = MeasureSpec.getSize(measureSpec);
        int defaultVal = 0;

        switch (specMode)
        {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = defaultVal;
                break;
        }

        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (!monitorEnabled)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else
        {
            int measureHeight = getSpecSize(heightMeasureSpec);
            // Each enabled pass adds one entry, so two measure passes before a layout are needed
            // for onLayout to report anything.
            heightList.add(measureHeight);
            log("onMeasure heightList : " + heightList.size() + ",mMaxParentHeight :  " + mMaxParentHeight + ", measureHeight : " + measureHeight);
            // 取可以取到的最大值
            if (mMaxParentHeight != 0)
            {
                int specMode = MeasureSpec.getMode(heightMeasureSpec);
                // Keeps the parent's mode. Outside full screen it replaces the offered size with
                // the reference height, so children measure as if the full height were still
                // available.
                super.onMeasure(widthMeasureSpec, FileSizeFormatter.isFullScreen(context)? MeasureSpec.makeMeasureSpec(heightMeasureSpec, specMode): MeasureSpec.makeMeasureSpec(mMaxParentHeight, specMode));
            }
            else
            {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
    private void log(String msg)
    {
    }
}
