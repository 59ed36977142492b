/*
 * Shows a screenshot dialog fragment when the activity is created. When the activity is relaunched
 * with a new intent while that dialog is visible, it stores the new intent, closes the dialog and
 * shows a fresh one.
 */
package com.sankuai.xmpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sankuai.xmpp.utils.DxLog;

public class DxInfoActivity extends Activity {
    private SceenShotDialogFragment screenShotDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showScreenShotDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only a visible dialog triggers the swap. If the dialog has already been closed, the new
        // intent is not stored with setIntent and no dialog is shown.
        if (screenShotDialog != null && screenShotDialog.getDialog() != null && screenShotDialog.getDialog().isShowing()) {
            screenShotDialog.getDialog().dismiss();
            setIntent(intent);
            showScreenShotDialog();
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        DxLog.logForObject(this, "onResume  :");
        super.onResume();
    }

    private void showScreenShotDialog() {
        screenShotDialog = new SceenShotDialogFragment();
        screenShotDialog.show(getFragmentManager(), "sceenShotDialogFragment");
    }
}
