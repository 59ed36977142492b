/*
 * Base for plain activities. onStart reports the activity start to Analytics, registers the
 * activity and an UpdateManager on the UI bus, and tells the ForegroundTracker. onStop undoes
 * these steps. The registered flag keeps the register and unregister calls paired, and resume and
 * pause statistics are reported only while isTrackingEnabled returns true.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import com.sankuai.xmpp.utils.ForegroundTracker;

import roboguice.activity.RoboActivity;

import unnamed.Analytics;
import unnamed.AsyncEventBus;
import unnamed.StatisticsTrackerProvider;
import unnamed.MainThreadEventBus;
import unnamed.UpdateManager;

public class BaseActivity extends RoboActivity {

    @Inject
    protected MainThreadEventBus uiBus;
    @Inject
    public AsyncEventBus backgroundBus;
    /**
     * True between a registration in onStart and the unregistration in onStop, so a repeated
     * onStart won't register twice.
     */
    private boolean registered;
    @Inject
    ForegroundTracker mDxAppStateManager;


    /**
     * Bound to this activity and registered on the UI bus together with it.
     */
    private final UpdateManager eventListener = new UpdateManager(this);

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.getInstance().trackActivityStart(this);
        if (!registered) {
            uiBus.register(this);
            uiBus.register(eventListener);
            registered = true;
        }
        mDxAppStateManager.onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isTrackingEnabled()) {
            StatisticsTrackerProvider.getInstance().onResumed(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (isTrackingEnabled()) {
            StatisticsTrackerProvider.getInstance().onPaused(this);
        }
    }

    @Override
    protected void onStop() {
        Analytics.getInstance().trackActivityEnd(this);
        if (registered) {
            uiBus.unregister(this);
            uiBus.unregister(eventListener);
            registered = false;
        }
        super.onStop();
        // The ForegroundTracker is told about the stop after super.onStop has run.
        mDxAppStateManager.onActivityStopped(BaseActivity.this);

    }

    /**
     * Override to return false to skip the resume and pause statistics; the Analytics start and
     * end calls are made either way.
     */
    protected boolean isTrackingEnabled() {
        return true;
    }

}
