/*
 * Base for account-authenticator activities. Each start is reported to Analytics and the activity
 * is registered on the UI bus, and stop reverses both, guarded by a registered flag. Resume and
 * pause statistics depend on isTrackingEnabled.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import roboguice.activity.RoboAccountAuthenticatorActivity;

import unnamed.Analytics;
import unnamed.StatisticsTrackerProvider;
import unnamed.MainThreadEventBus;

public class BaseAuthenticatorActivity extends RoboAccountAuthenticatorActivity {

    @Inject
    protected MainThreadEventBus uiBus;
    /**
     * Prevents registering twice on the UI bus if onStart runs again before onStop.
     */
    private boolean registered;

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.getInstance().trackActivityStart(this);
        if (!registered) {
            uiBus.register(this);
            registered = true;
        }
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
            registered = false;
        }
        super.onStop();
    }

    /**
     * Subclasses return false to skip only the StatisticsTrackerProvider calls.
     */
    protected boolean isTrackingEnabled() {
        return true;
    }
}
