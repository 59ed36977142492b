/*
 * Follows activity start and stop callbacks to remember the visible activity and whether the app
 * is in the foreground. On a start it posts TestLoginEvent when the app returns from background
 * with credentials. It then routes to login when there are no credentials, or to MainActivity once
 * a pending switch flag is consumed. On a stop it recomputes the state and, when the stopped
 * activity is the current one and the uid is -1, sends a stop action to DxService.
 */
package com.sankuai.xmpp.utils;

import com.google.inject.Inject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Singleton;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.DxService;
import com.sankuai.xmpp.MainActivity;
import com.sankuai.xmpp.login.LoginHelper;

import java.lang.ref.WeakReference;

import unnamed.AsyncEventBus;
import unnamed.TestLoginEvent;

@Singleton
public class ForegroundTracker {

    /**
     * Held weakly so the tracker does not keep a stopped activity alive. getCurrentActivity
     * returns null once the reference is cleared or collected.
     */
    private WeakReference<Activity> currentActivity;
    /**
     * Starts as IN_FOREGROUND, so the first onActivityStarted never posts a login event.
     */
    private ForegroundState state = ForegroundState.IN_FOREGROUND;

    @Inject
    private AsyncEventBus backgroundBus;

    public Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    public ForegroundState getState() {
        return state;
    }

    public void onActivityStarted(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        boolean hasCredentials = DxContext.getInstance().hasCredentials();
        DxLog.logForObject(this, "onActivityStart activity : " + activity.getClass().getSimpleName() + ", state : " + state);
        if (state == ForegroundState.NOT_IN_FOREGROUND && hasCredentials) {
            DxLog.logForObject(this, "====set state to sdk=====");
            TestLoginEvent loginEvent = new TestLoginEvent();
            backgroundBus.post(loginEvent);
        }
        
        if (!hasCredentials) {
            startLoginActivity(activity);
        } else if (DxContext.getInstance().consumeSwitchFlag() && !activity.getClass().equals(MainActivity.class)) {
            startMainActivity(activity);
        }

        // Set last so the check above sees the state left by the previous stop.
        state = ForegroundState.IN_FOREGROUND;
    }

    private void startMainActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    private void startLoginActivity(Context context) {
        DxLog.logForObject(this, "login");
        Intent intent = new Intent();
        intent.setClass(context, LoginHelper.getLoginActivityClass());
        context.startActivity(intent);
    }

    public void onActivityStopped(Activity activity) {
        if (MiscUtils.isAppOnForeground(activity)) {
            state = ForegroundState.IN_FOREGROUND;
        } else {
            state = ForegroundState.NOT_IN_FOREGROUND;
        }
        if (currentActivity != null && currentActivity.get() == activity) {
            currentActivity.clear();
            if (DxContext.getInstance().getUid() == -1) {
                Intent intent = new Intent(activity, DxService.class);
                intent.setAction("com.sankuai.xmpp.sdk.stop");
                activity.startService(intent);
            }
        }
        DxLog.logForObject(this, "onActivityStop activity : " + activity.getClass().getSimpleName() + ", state : " + state);
    }
}
