/*
 * Base for list fragments that registers the fragment on the UI bus from onStart to onStop,
 * guarded by a flag. Statistics resume and pause are reported while the fragment is both resumed
 * and user-visible, with no isTrackingEnabled switch. onFirstVisible signals each visible resume,
 * and its argument is true until the base implementation has run once.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import com.sankuai.xmpp.utils.DxLog;

import roboguice.fragment.RoboListFragment;

import unnamed.AsyncEventBus;
import unnamed.StatisticsTrackerProvider;
import unnamed.MainThreadEventBus;

public class BaseListFragment extends RoboListFragment {
    @Inject
    protected AsyncEventBus backgroundBus;
    @Inject
    protected MainThreadEventBus uiBus;
    private boolean registered;
    /**
     * Flipped only by the base onFirstVisible, so overrides must call super for later calls to
     * receive false.
     */
    private boolean firstVisibleDone;

    @Override
    public void onStart() {
        super.onStart();
        DxLog.logForObject(this ,"onStart");
        if (!registered) {
            uiBus.register(this);
            registered = true;
        }
    }

    @Override
    public void onStop() {
        DxLog.logForObject(this ,"onStop");
        if (registered) {
            uiBus.unregister(this);
            registered = false;
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            StatisticsTrackerProvider.getInstance().onResumed(this);
            // Statistics are reported before the first-visible hook runs.
            onFirstVisible(!firstVisibleDone);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            StatisticsTrackerProvider.getInstance().onPaused(this);
        }
    }

    protected void onFirstVisible(boolean isFirstTime) {
        firstVisibleDone = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hint changes before the fragment is resumed only store the hint; onResume and onPause
        // then act on it.
        if (isResumed()) {
            if (isVisibleToUser) {
                StatisticsTrackerProvider.getInstance().onResumed(this);
                onFirstVisible(!firstVisibleDone);
            } else {
                StatisticsTrackerProvider.getInstance().onPaused(this);
            }
        }
    }
}
