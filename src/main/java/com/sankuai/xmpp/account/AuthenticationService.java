/*
 * Bound service that hands out an AccountAuthenticator's binder, through which the system's
 * account framework reaches the app's authenticator.
 */
package com.sankuai.xmpp.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticationService extends Service {
    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        this.authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate runs before any onBind, so the authenticator is already built here.
        return authenticator.getIBinder();
    }
}
