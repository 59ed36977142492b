/*
 * Handles a tap on a ringtone row by recording the row's URI in the slot shared with the confirm
 * button and starting a preview on the shared player.
 */
package com.sankuai.xmpp.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;

class RingtoneItemClickListener implements DialogInterface.OnClickListener {
    final RingtonePicker outer;
    final Uri[] uris;
    final Cursor cursor;
    final Activity activity;
    final MediaPlayer[] players;

    RingtoneItemClickListener(RingtonePicker ringtonePicker, Uri[] newUri, Cursor finalAudioCursor,
                              Activity theActivity, MediaPlayer[] player) {
        outer = ringtonePicker;
        uris = newUri;
        cursor = finalAudioCursor;
        activity = theActivity;
        players = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the row position in the cursor the dialog was built from, so getUriAtPosition
        // reads the same row.
        uris[0] = outer.getUriAtPosition(cursor, which);
        outer.preparePlayback(activity, players[0], uris[0]);
    }
}
