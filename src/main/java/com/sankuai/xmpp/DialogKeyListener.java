/*
 * Closes the fragment's action sheet when the menu key is released while the sheet is showing, and
 * consumes that event. Other keys, key-down events, and a menu release with the sheet closed all
 * return false.
 */
package com.sankuai.xmpp;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
    final PhotoShowFragment owner;

    DialogKeyListener(PhotoShowFragment fragment) {
        owner = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
            if (owner.dialog.isShowing()) {
                owner.dialog.dismiss();
                return true;
            }
        }
        return false;
    }
}
