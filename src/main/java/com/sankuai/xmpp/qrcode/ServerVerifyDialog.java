/*
 * Wraps an indeterminate progress dialog that shows "正在请求服务器验证..." (requesting server
 * verification) while a QR code is checked with the server. Running the object shows it, which
 * suits posting it to the UI thread. `dismissDialog` hides it.
 */
package com.sankuai.xmpp.qrcode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

class ServerVerifyDialog implements Runnable {
    private ProgressDialog dialog;
    final QRCodeDecodeActivity activity;

    public ServerVerifyDialog(QRCodeDecodeActivity activity, final Activity hostActivity) {
        this.activity = activity;
        dialog = new ProgressDialog(hostActivity);
        dialog.setTitle(null);
        dialog.setMessage("正在请求服务器验证...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        // If the user cancels the dialog (for example with Back), the host activity is finished,
        // so verification is abandoned along with the screen.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                hostActivity.finish();
            }
        });
    }

    public void dismissDialog() {
        // Both show and dismiss check `isShowing` first, so repeated calls do nothing instead of
        // stacking or failing.
        if(dialog.isShowing())
            dialog.dismiss();
    }

    public void showDialog() {
        if(!dialog.isShowing())
            dialog.show();
    }

    @Override
    public void run() {
        showDialog();
    }
}
