/*
 * Handles the confirm button of the ringtone dialog by saving the last previewed URI into the
 * picker's selection, then stopping the preview player and closing the cursor.
 */
package com.sankuai.xmpp.utils;

import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final RingtonePicker outer;
    final Uri[] uris;
    final MediaPlayer[] players;
    final Cursor cursor;

    ConfirmClickListener(RingtonePicker ringtonePicker, Uri[] newUri, MediaPlayer[] player, Cursor audioCursor) {
        outer = ringtonePicker;
        uris = newUri;
        players = player;
        cursor = audioCursor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Slot 0 stays null until a row is tapped, so confirming without a tap keeps the previous
        // selection.
        if (uris[0] != null) {
            outer.source.setUri(uris[0]);
        }
        outer.stopAndRelease(players[0]);
        cursor.close();
    }
}
