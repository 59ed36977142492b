/*
 * Runs the logout flow behind an indeterminate, non-cancelable progress dialog. The constructor
 * injects both event buses and installs ShowListener. Once the dialog is shown it is registered on
 * uiBus, and 500 ms later requestLogout posts a LoginOutEvent on backgroundBus. When a LOG_OFF
 * StateMessage arrives while the dialog is showing, the dialog dismisses itself. It then either
 * goes straight to the main screen or, when what is 0, first shows an error alert whose OK and
 * cancel both call returnToMain.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.sankuai.xmpp.push.NotificationController;
import com.sankuai.xmpp.utils.DxLog;

import roboguice.RoboGuice;

import unnamed.AsyncEventBus;
import unnamed.MainThreadEventBus;
import unnamed.ConnectState;
import unnamed.LoginOutEvent;
import unnamed.StateMessage;
import unnamed.Subscribe;

/**
 * Progress dialog shown while logging out; returns to the main screen once logged off.
 */
public class LogoutTipDialog extends ProgressDialog {

	protected LogoutTipDialog(Context context) {
        super(context);
        // Injection has to happen here, before show, because ShowListener and dismiss use uiBus.
        RoboGuice.getInjector(getContext()).injectMembersWithoutViews(this);
        setOnShowListener(new ShowListener(this));
    }

    @Override
    public void dismiss() {
        // Registration happens only in onShow, so the bus is unregistered only while the dialog is
        // showing.
        if (isShowing()) {
            uiBus.unregister(this);
        }
        super.dismiss();
    }

	final void requestLogout() {
        LoginOutEvent loginOutEvent = new LoginOutEvent();
        loginOutEvent.clearAccount = false;
        backgroundBus.post(loginOutEvent);
    }

    @Inject
    MainThreadEventBus uiBus;

    @Inject
    private AsyncEventBus backgroundBus;

	public static void show(Activity activity) {
        DxLog.logForObject("logout", "LogoutTipDialog will show");

        LogoutTipDialog progressDialog = new LogoutTipDialog(activity);
        progressDialog.setTitle(R.string.dx_logout_titile);
        progressDialog.setMessage(activity.getResources().getString(R.string.dx_logout_message));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Subscribe
    public void onLogoutEvent(StateMessage event) {
        if (event.getConnectState() == ConnectState.LOG_OFF && isShowing()) {
            dismiss();
            if (event.what == 0) {
                final Context context = getContext();
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.dx_logout_titile).setMessage(R.string.dx_logout_error_message).setCancelable(true).setOnCancelListener(new CancelListener(this, context)).setNegativeButton(R.string.dx_ok, new NegativeClickListener(this, context));
                builder.create().show();
            } else {
                returnToMain(getContext());
            }
        }
    }

	static void returnToMain(Context context) {
        // Reached by the direct path and by both ways of closing the error alert.
        DxContext.getInstance().setUid(-1L);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("com.sankuai.xmpp.login.back");
        context.startActivity(intent);

        NotificationController.cancelAll(context);
    }
}
