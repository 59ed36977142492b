/*
 * Turns the rename dialog's positive button into an UpdateRosterNameRequest posted to the dialog's
 * event bus, carrying the target id and the trimmed text.
 */
package com.sankuai.xmpp;

import android.content.DialogInterface;

import unnamed.UpdateRosterNameRequest;

class RenameConfirmListener implements DialogInterface.OnClickListener {
    final RenameDialogBuilder dialog;

    public RenameConfirmListener(RenameDialogBuilder renameDialogBuilder) {
        this.dialog = renameDialogBuilder;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Other buttons are ignored, and a name that is empty after trimming is still posted.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String name = dialog.inputField.getText().toString().trim();
            UpdateRosterNameRequest request = new UpdateRosterNameRequest();
            request.uid = dialog.groupId;
            request.name = name;
            dialog.listener.post(request);
        }
    }
}
