/*
 * Handles a click in one of the join-group dialogs by running the action tied to the button index
 * fixed at construction, not to Android's `which` argument. The listener acts on the
 * `QRCodeJoinGroupActivity` it was given.
 */
package com.sankuai.xmpp.qrcode;

import android.content.DialogInterface;
import android.content.Intent;

import com.sankuai.xmpp.MainActivity;

public class JoinGroupDialogListener implements DialogInterface.OnClickListener {
    final QRCodeJoinGroupActivity activity;
    private int buttonIndex;

    public JoinGroupDialogListener (QRCodeJoinGroupActivity activity, int buttonIndex) {
        this.activity = activity;
        this.buttonIndex = buttonIndex;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0 returns to `MainActivity`, 1 opens the group chat for the activity's `groupUid`,
        // and 2 sends a join request. Any other index only finishes the activity.
        switch (buttonIndex) {
            case 0:
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
                activity.finish();
                break;
            case 1:
                activity.openGroupChat(activity.groupUid);
                break;
            case 2:
                activity.sendJoinRequest();
                break;
            default:
                activity.finish();
                break;
        }
    }
}
