/*
 * Shows a login-failed alert whose message is the "reason" extra from the launching intent, after
 * clearing every notification the app has posted. The dialog cannot be cancelled, so its one
 * button is the way out: it opens the login activity class returned by LoginHelper and finishes
 * this activity. The dialog is kept in a field so onDestroy can dismiss it if it is still on
 * screen.
 */
package com.sankuai.xmpp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.sankuai.xmpp.login.LoginHelper;

import roboguice.activity.RoboActivity;

public class LoginErrorDialog extends RoboActivity {
    private Dialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        String reason = intent.getStringExtra("reason");

        // Notifications are cleared before the dialog appears, so none stay visible while the user
        // is pushed back to login.
        cancelNotifications();
        errorDialog = new AlertDialog.Builder(this)
                .setTitle("登录失败")
                .setMessage(reason)
                .setPositiveButton("去登录", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginErrorDialog.this.startActivity(new Intent(LoginErrorDialog.this, LoginHelper.getLoginActivityClass()));
                        LoginErrorDialog.this.finish();
                    }
                })
                .setCancelable(false)
                .create();

        errorDialog.show();
    }

    private void cancelNotifications() {
        final NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window does not outlive the
        // activity and leak.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        super.onDestroy();
    }
}
