package com.sankuai.xm.chatkit.widget;

public interface ResizeListener
{
    /**
     * 视图大小变化
     * @param gapHeight gapHeight > 0则表示视图变小，gapHeight < 0则表示视图变大
     */
    void onFirstChanged(int gapHeight);
    /**
     * gapHeight follows the same sign rule as in onFirstChanged.
     */
    void onMiddleChanged(int gapHeight);
    void onLastChanged(int gapHeight);

}
