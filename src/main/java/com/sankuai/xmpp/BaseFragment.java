/*
 * Base for fragments, including pager pages that rely on the user-visible hint. The fragment is
 * registered on the UI bus from onStart to onStop, with a flag. Statistics resume and pause are
 * reported only while the fragment is both resumed and user-visible, whether that happens through
 * onResume/onPause or through setUserVisibleHint. onFirstVisible runs each time the fragment
 * becomes visible while resumed, and its argument is true until the base implementation has run
 * once.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import roboguice.fragment.RoboFragment;

import unnamed.AsyncEventBus;
import unnamed.StatisticsTrackerProvider;
import unnamed.MainThreadEventBus;

public class BaseFragment extends RoboFragment {

    @Inject
    protected MainThreadEventBus uiBus;
    @Inject
    public AsyncEventBus backgroundBus;
    private boolean registered;
    /**
     * Set only by the base onFirstVisible, so an override that skips super keeps reporting
     * isFirstTime as true.
     */
    private boolean firstVisibleDone;

    @Override
    public void onStart() {
        super.onStart();
        com.sankuai.xmpp.utils.DxLog.logForObject(this, "onStart");
        if (!registered) {
            uiBus.register(this);
            registered = true;
        }
    }

    @Override
    public void onStop() {
        if (registered) {
            uiBus.unregister(this);
            registered = false;
        }
        com.sankuai.xmpp.utils.DxLog.logForObject(this, "onStop");
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            if (isTrackingEnabled()) {
                StatisticsTrackerProvider.getInstance().onResumed(this);
            }
            // Passes true on the first visible resume and false afterwards.
            onFirstVisible(!firstVisibleDone);
        }
    }

    /**
     * Called every time the fragment becomes visible while resumed. Overrides must call super so
     * that later calls see false.
     */
    protected void onFirstVisible(boolean isFirstTime) {
        firstVisibleDone = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint() && isTrackingEnabled()) {
            StatisticsTrackerProvider.getInstance().onPaused(this);
        }
    }

    protected boolean isTrackingEnabled() {
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes before the fragment is resumed are ignored here, because onResume
        // checks the hint itself.
        if (isResumed()) {
            if (isVisibleToUser) {
                onFirstVisible(!firstVisibleDone);
                if (isTrackingEnabled()) {
                    StatisticsTrackerProvider.getInstance().onResumed(this);
                }
            } else if (isTrackingEnabled()) {
                StatisticsTrackerProvider.getInstance().onPaused(this);
            }
        }
    }
}
