package com.sankuai.xmpp;

import android.support.v4.app.Fragment;

/**
 * Always two pages, each a GuideFragment built from its position, 0 or 1.
 */
class GuidePagerAdapter extends android.support.v4.app.ae {
    final FeatureDialogActivity activity;

    public GuidePagerAdapter(FeatureDialogActivity activity, android.support.v4.app.z fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment a(int position) {
        return FeatureDialogActivity.GuideFragment.newInstance(position);
    }

    @Override
    public int b() {
        return 2;
    }
}
