/*
 * Handles the back key when leaving the picture editor: with no recorded edits it finishes at
 * once, otherwise it asks first.
 */
package com.sankuai.xmpp;

import android.app.AlertDialog;
import android.content.DialogInterface;

class ExitConfirmHandler implements BackPressHandler {
    final EditPictureActivity activity;

    ExitConfirmHandler(EditPictureActivity editPictureActivity) {
        this.activity = editPictureActivity;
    }

    @Override
    public void handleBack() {
        // An undoCount above 0 means edits were made. In the dialog the positive button only
        // closes it, and only the negative button finishes the activity.
        if (activity.undoCount > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.editpic_confirm_exit);
            builder.setMessage(R.string.editpic_exit_warning);
            builder.setPositiveButton(R.string.editpic_cancel_exit, null);
            builder.setNegativeButton(R.string.editpic_force_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            });
            builder.show();
        } else {
            activity.finish();
        }
    }
}
