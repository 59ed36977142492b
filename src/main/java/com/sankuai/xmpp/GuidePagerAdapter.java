/*
 * Supplies the pages of a FeatureDialogActivity's guide pager by building a GuideFragment for each
 * position.
 */
package com.sankuai.xmpp;

import android.support.v4.app.Fragment;

class GuidePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    final FeatureDialogActivity activity;

    public GuidePagerAdapter(FeatureDialogActivity activity, android.support.v4.app.FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        return FeatureDialogActivity.GuideFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // The count is fixed at two, so getItem is only asked for positions 0 and 1.
        return 2;
    }
}
