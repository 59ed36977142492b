/*
 * Stand-in for com.viewpagerindicator.PageIndicator of Jake Wharton's ViewPagerIndicator
 * (served only as an apklib): the member the chat kit calls.
 */
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * An indicator that follows the pages of a ViewPager.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Binds the indicator to a pager whose adapter is already set.
     */
    void setViewPager(ViewPager view);
}
