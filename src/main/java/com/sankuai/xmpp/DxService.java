package com.sankuai.xmpp;

import android.content.Intent;
import android.os.IBinder;

import com.google.inject.Inject;

import roboguice.service.RoboService;

import com.sankuai.xmpp.utils.DxLogger2;

import unnamed.AsyncEventBus;
import unnamed.LoginController;
import unnamed.LoginEvent;

/**
 * Keeps the IM client's login alive in the background. DxApplication starts it with the action
 * "com.sankuai.xmpp.sdk.login" when a user id and token are stored: the client then logs in with
 * them through the LoginController. The action "com.sankuai.xmpp.sdk.stop" stops it.
 */
public class DxService extends RoboService {
    public static final String ACTION_LOGIN = "com.sankuai.xmpp.sdk.login";
    public static final String ACTION_STOP = "com.sankuai.xmpp.sdk.stop";

    @Inject
    private AsyncEventBus backgroundBus;
    /**
     * Injected so that the controller exists, and listens on the bus, before the login is posted.
     */
    @Inject
    private LoginController loginController;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        String action = intent != null ? intent.getAction() : null;
        DxLogger2.logForObject(this, "onStartCommand action=" + action);
        if (ACTION_LOGIN.equals(action)) {
            DxContext dxContext = DxContext.getInstance();
            if (dxContext.hasCredentials()) {
                LoginEvent event = new LoginEvent();
                event.uid = dxContext.getUid();
                event.account = dxContext.getToken();
                backgroundBus.post(event);
            }
        } else if (ACTION_STOP.equals(action)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
