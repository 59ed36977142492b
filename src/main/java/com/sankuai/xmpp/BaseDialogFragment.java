/*
 * Base for dialog fragments that registers the fragment on the UI bus in onStart and unregisters
 * it in onStop. Statistics are reported on resume and pause while isTrackingEnabled is true.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import roboguice.fragment.RoboDialogFragment;

import unnamed.AsyncEventBus;
import unnamed.StatisticsTrackerProvider;
import unnamed.MainThreadEventBus;

public class BaseDialogFragment extends RoboDialogFragment {

    @Inject
    protected AsyncEventBus backgroundBus;
    @Inject
    protected MainThreadEventBus uiBus;

    @Override
    public void onStart() {
        super.onStart();
        // There is no registered flag here, so every onStart relies on a matching onStop to
        // unregister.
        uiBus.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isTrackingEnabled()) {
            StatisticsTrackerProvider.getInstance().onResumed(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isTrackingEnabled()) {
            StatisticsTrackerProvider.getInstance().onPaused(this);
        }
    }

    @Override
    public void onStop() {
        uiBus.unregister(this);
        super.onStop();
    }

    /**
     * Override to return false to disable the resume and pause statistics.
     */
    protected boolean isTrackingEnabled() {
        return true;
    }
}
