/*
 * Handles the cancel button of the ringtone dialog by stopping and releasing the preview player
 * and closing the list cursor, leaving the stored selection unchanged.
 */
package com.sankuai.xmpp.utils;

import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;

class CancelClickListener implements DialogInterface.OnClickListener {
    final RingtonePicker outer;
    final MediaPlayer[] players;
    final Cursor cursor;

    CancelClickListener(RingtonePicker ringtonePicker, MediaPlayer[] player, Cursor aCursor) {
        outer = ringtonePicker;
        players = player;
        cursor = aCursor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Slot 0 is read at click time, so this acts on the player shared with the other dialog
        // listeners.
        outer.stopAndRelease(players[0]);
        cursor.close();
    }
}
